package com.quataren.common.storage;

import static org.junit.Assert.assertEquals;

import android.os.Environment;

import com.alibaba.sdk.android.oss.callback.SaveCallback;
import com.alibaba.sdk.android.oss.model.OSSException;
import com.quataren.common.oss.OSSClientAgent;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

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
