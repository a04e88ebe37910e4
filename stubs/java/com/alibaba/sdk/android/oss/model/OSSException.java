// Stand-in for the old Alibaba OSS Android SDK (com.alibaba.sdk.android.oss), which no registry
// serves: the checked exception of a storage call. Either local (I/O, bad input) or an answer
// of the store with a status code (404 when the object does not exist).
package com.alibaba.sdk.android.oss.model;

public class OSSException extends Exception {

    public enum ExceptionType {
        LOCAL_EXCEPTION, OSS_EXCEPTION
    }

    /** The store's answer: its HTTP status code and message. */
    public static class OssRespInfo {
        private final int statusCode;
        private final String message;

        public OssRespInfo(int statusCode, String message) {
            this.statusCode = statusCode;
            this.message = message;
        }

        public int getStatusCode() {
            return statusCode;
        }

        public String getMessage() {
            return message;
        }
    }

    private final String objectKey;
    private final ExceptionType exceptionType;
    private final OssRespInfo ossRespInfo;

    /** A local failure (I/O, bad input). */
    public OSSException(String objectKey, Exception localException) {
        super(localException == null ? "local failure" : localException.getMessage(), localException);
        this.objectKey = objectKey;
        this.exceptionType = ExceptionType.LOCAL_EXCEPTION;
        this.ossRespInfo = null;
    }

    /** A failure answered by the store with this status code. */
    public OSSException(String objectKey, int statusCode, String message) {
        super(statusCode + " " + message);
        this.objectKey = objectKey;
        this.exceptionType = ExceptionType.OSS_EXCEPTION;
        this.ossRespInfo = new OssRespInfo(statusCode, message);
    }

    public String getObjectKey() {
        return objectKey;
    }

    public ExceptionType getExceptionType() {
        return exceptionType;
    }

    /** The store's answer; null for a local failure. */
    public OssRespInfo getOssRespInfo() {
        return ossRespInfo;
    }
}
