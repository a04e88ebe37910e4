// Stand-in for the app's changed copy of subsampling-scale-image-view
// (com.davemorrissey.labs.subscaleview), which no registry serves: a small working image view.
// It shows an image from a local path, a file/content/resource uri, a resource or a bitmap
// (decoded with BitmapFactory, scaled down to at most MAX_SIDE pixels a side); an http(s)
// address is downloaded on a background thread with progress reported to the
// ImageDownloadListener, then decoded and shown on the main thread. No zooming or tiling.
package com.davemorrissey.labs.subscaleview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.dordenex.fresco.ui.widget.ImageDownloadListener;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Each load takes a new loadId, and a result or progress callback is applied only while that id is
 * still current, so a later setImage or recycle() silently drops older work. A bitmap or resource
 * source reports nothing to the download listener. Unlike the library's view, which extends View
 * and draws zoomable tiles, this stub extends ImageView and shows one whole downscaled bitmap.
 */
public class SubsamplingScaleImageView extends ImageView {

    private static final int MAX_SIDE = 2048;
    private static final int TIMEOUT_MILLIS = 15000;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private ImageDownloadListener downloadListener;
    /** Bumped by every new load and by recycle(), so a late result of an older load is dropped. */
    private int loadId;

    public SubsamplingScaleImageView(Context context) {
        super(context);
    }

    public SubsamplingScaleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setImageDownloadListener(ImageDownloadListener listener) {
        downloadListener = listener;
    }

    public void setImage(ImageSource source) {
        if (source == null) {
            return;
        }
        if (source.bitmap != null) {
            loadId++;
            setImageBitmap(source.bitmap);
        } else if (source.resource != 0) {
            loadId++;
            setImageResource(source.resource);
        } else {
            setImageUri(source.uri);
        }
    }

    /** Shows the image at this address; the listener hears onFinish or onFailure. */
    public void setImageUri(String uri) {
        final int id = ++loadId;
        final ImageDownloadListener listener = downloadListener;
        if (uri == null || uri.length() == 0) {
            deliver(id, null, listener);
            return;
        }
        final String lower = uri.toLowerCase();
        if (lower.startsWith("http://") || lower.startsWith("https://")) {
            final String address = uri;
            new Thread("image-download") {
                @Override
                public void run() {
                    final Bitmap bitmap = decode(download(address, id, listener));
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            deliver(id, bitmap, listener);
                        }
                    });
                }
            }.start();
        } else {
            deliver(id, decode(readLocal(uri)), listener);
        }
    }

    /** Drops the image and any load still running. */
    public void recycle() {
        loadId++;
        setImageDrawable(null);
    }

    private void deliver(int id, Bitmap bitmap, ImageDownloadListener listener) {
        if (id != loadId) {
            return;
        }
        if (bitmap != null) {
            setImageBitmap(bitmap);
        }
        if (listener != null) {
            if (bitmap != null) {
                listener.onFinish();
            } else {
                listener.onFailure();
            }
        }
    }

    private byte[] download(String address, final int id, final ImageDownloadListener listener) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(address).openConnection();
            conn.setConnectTimeout(TIMEOUT_MILLIS);
            conn.setReadTimeout(TIMEOUT_MILLIS);
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            int total = conn.getContentLength();
            ByteArrayOutputStream out = new ByteArrayOutputStream(Math.max(total, 8192));
            byte[] buf = new byte[8192];
            int lastPercent = -1;
            try (InputStream in = conn.getInputStream()) {
                for (int n; (n = in.read(buf)) != -1; ) {
                    out.write(buf, 0, n);
                    int percent = total > 0 ? (int) (out.size() * 100L / total) : -1;
                    if (percent >= 0 && percent != lastPercent) {
                        lastPercent = percent;
                        postProgress(id, listener, percent);
                    }
                }
            }
            if (lastPercent != 100) {
                postProgress(id, listener, 100);
            }
            return out.toByteArray();
        } catch (IOException e) {
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private void postProgress(final int id, final ImageDownloadListener listener, final int percent) {
        if (listener == null) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (id == loadId) {
                    listener.onUpdate(percent);
                }
            }
        });
    }

    private byte[] readLocal(String uri) {
        try {
            InputStream in;
            if (uri.startsWith("content://") || uri.startsWith("android.resource://")) {
                in = getContext().getContentResolver().openInputStream(Uri.parse(uri));
            } else if (uri.startsWith("file://")) {
                in = new FileInputStream(Uri.parse(uri).getPath());
            } else {
                in = new FileInputStream(uri);
            }
            if (in == null) {
                return null;
            }
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[8192];
                for (int n; (n = in.read(buf)) != -1; ) {
                    out.write(buf, 0, n);
                }
                return out.toByteArray();
            } finally {
                in.close();
            }
        } catch (IOException | SecurityException e) {
            return null;
        }
    }

    private static Bitmap decode(byte[] data) {
        if (data == null || data.length == 0) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, options);
        int sample = 1;
        while (options.outWidth / sample > MAX_SIDE || options.outHeight / sample > MAX_SIDE) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeByteArray(data, 0, data.length, options);
    }
}
