/*
 * Upload listener: a list of URL strings on success, object key plus OSSException on failure, and
 * current/total sizes for progress.
 */
package com.quataren.exp.callback;

import com.alibaba.sdk.android.oss.model.OSSException;

import java.util.List;

public interface UploadCallback {
    void onSuccess(List<String> url);

    void onFailure(String ObjectKey, OSSException ossException);

    void onProgress(int currentSize, int totalSize);
}
