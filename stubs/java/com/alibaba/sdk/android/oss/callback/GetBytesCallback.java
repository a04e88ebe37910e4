// Stand-in for the old Alibaba OSS Android SDK (com.alibaba.sdk.android.oss), which no registry
// serves: the callback of an asynchronous download into memory, as the app implements it.
package com.alibaba.sdk.android.oss.callback;

import com.alibaba.sdk.android.oss.model.OSSException;

public interface GetBytesCallback {

    void onSuccess(String objectKey, byte[] data);

    void onProgress(String objectKey, int byteCount, int totalSize);

    void onFailure(String objectKey, OSSException ossException);
}
