// Stand-in for the LAME mp3 recorder (com.clam314.lame), which no registry serves: a plain
// recorder that touches no microphone. stopRecorder writes silent MP3 frames covering the
// recorded time to the path given to startRecorder, so the app gets a real file.
package com.clam314.lame;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public enum LameMp3Manager {
    instance;

    /** One MPEG-1 layer III frame, 128 kbit/s, 44.1 kHz: 417 bytes, about 26 ms. */
    private static final int FRAME_SIZE = 417;
    private static final int FRAME_MILLIS = 26;

    private String path;
    private long startedAt;

    public synchronized void startRecorder(String filePath) {
        path = filePath;
        startedAt = System.currentTimeMillis();
    }

    public synchronized void stopRecorder() {
        if (path == null) {
            return;
        }
        long frames = Math.max(1, (System.currentTimeMillis() - startedAt) / FRAME_MILLIS);
        byte[] frame = new byte[FRAME_SIZE];
        frame[0] = (byte) 0xFF;
        frame[1] = (byte) 0xFB;
        frame[2] = (byte) 0x90;
        frame[3] = (byte) 0x64;
        File file = new File(path);
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            for (long i = 0; i < frames; i++) {
                out.write(frame);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        path = null;
    }
}
