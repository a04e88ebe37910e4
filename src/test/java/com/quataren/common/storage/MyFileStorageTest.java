package com.quataren.common.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.alibaba.sdk.android.oss.callback.SaveCallback;
import com.alibaba.sdk.android.oss.model.OSSException;
import com.quataren.common.oss.OSSClientAgent;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class MyFileStorageTest {

    @Before
    public void start() throws Exception {
        Backend.start();
    }

    @After
    public void stop() {
        Backend.stop();
    }

    @Test
    public void aDownloadedFileThatCannotBeStoredIsReportedAsAFailure() throws Exception {
        String key = "contract.pdf";
        String[] outcome = new String[1];
        CountDownLatch stored = new CountDownLatch(1);
        new OSSClientAgent(null).putOSSDataAsync(key, "合同".getBytes(StandardCharsets.UTF_8), callback(stored, outcome));
        stored.await(10, TimeUnit.SECONDS);
        assertEquals("success", outcome[0]);

        // No shared storage is mounted, so there is nowhere to write the file.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        CountDownLatch done = new CountDownLatch(1);
        MyFileStorage.downloadFile(RuntimeEnvironment.getApplication(), key, callback(done, outcome));
        done.await(10, TimeUnit.SECONDS);
        assertEquals("failure", outcome[0]);
    }

    @Test
    public void aFileWithoutAnExtensionIsUploadedUnderANameWithoutSuffix() throws Exception {
        File notes = new File(RuntimeEnvironment.getApplication().getFilesDir(), "notes");
        Files.write(notes.toPath(), "合同".getBytes(StandardCharsets.UTF_8));
        ShadowMediaPlayer.addException(DataSource.toDataSource(notes.getAbsolutePath()), new IOException("not media"));
        String[] key = new String[1];
        CountDownLatch done = new CountDownLatch(1);
        MyFileStorage.uploadFile(RuntimeEnvironment.getApplication(), notes.getPath(), new SaveCallback() {
            @Override
            public void onSuccess(String objectKey) {
                key[0] = objectKey;
                done.countDown();
            }

            @Override
            public void onProgress(String objectKey, int byteCount, int totalSize) {
            }

            @Override
            public void onFailure(String objectKey, OSSException e) {
                done.countDown();
            }
        });
        done.await(10, TimeUnit.SECONDS);
        assertTrue(String.valueOf(key[0]), key[0] != null && key[0].endsWith("_S0"));
    }

    private static SaveCallback callback(CountDownLatch done, String[] outcome) {
        return new SaveCallback() {
            @Override
            public void onSuccess(String objectKey) {
                outcome[0] = "success";
                done.countDown();
            }

            @Override
            public void onProgress(String objectKey, int byteCount, int totalSize) {
            }

            @Override
            public void onFailure(String objectKey, OSSException e) {
                outcome[0] = "failure";
                done.countDown();
            }
        };
    }
}
