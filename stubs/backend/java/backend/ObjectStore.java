// Stand-in for the app's file store (the object-storage bucket behind OSSClientAgent and the
// image hosts such as images.example), which is not reachable here. Serves objects by key over
// HTTP: GET /<key> answers the stored bytes (404 when absent), PUT /<key> stores the request
// body (overwriting). "<key>@!s" (thumbnail) answers the original bytes. Each key is one file
// named <key> in the folder given to the constructor; keys never contain '/'.
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class ObjectStore implements HttpHandler {
    private final File folder;

    public ObjectStore(File folder) {
        this.folder = folder;
        folder.mkdirs();
    }

    File folder() {
        return folder;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            String key = URLDecoder.decode(exchange.getRequestURI().getRawPath().substring(1),
                    StandardCharsets.UTF_8.name());
            if (key.endsWith("@!s")) {
                key = key.substring(0, key.length() - 3);
            }
            if (key.isEmpty() || key.contains("/") || key.contains("\\") || key.startsWith(".")) {
                send(exchange, 400, new byte[0]);
                return;
            }
            File file = new File(folder, key);
            String method = exchange.getRequestMethod();
            if ("PUT".equals(method)) {
                byte[] body = readAll(exchange.getRequestBody());
                File tmp = new File(folder, "." + key + ".part");
                Files.write(tmp.toPath(), body);
                Files.move(tmp.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
                send(exchange, 200, new byte[0]);
            } else if ("GET".equals(method)) {
                if (!file.isFile()) {
                    send(exchange, 404, new byte[0]);
                    return;
                }
                exchange.getResponseHeaders().set("Content-Type", contentType(key));
                send(exchange, 200, Files.readAllBytes(file.toPath()));
            } else {
                send(exchange, 405, new byte[0]);
            }
        } finally {
            exchange.close();
        }
    }

    private static String contentType(String key) {
        String k = key.toLowerCase();
        if (k.endsWith(".png")) return "image/png";
        if (k.endsWith(".jpg") || k.endsWith(".jpeg")) return "image/jpeg";
        if (k.endsWith(".gif")) return "image/gif";
        return "application/octet-stream";
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            OutputStream out = exchange.getResponseBody();
            out.write(body);
            out.close();
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
