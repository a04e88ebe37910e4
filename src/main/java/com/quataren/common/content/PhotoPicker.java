/*
 * Starts the camera or the crop screen with its output going to a file in one cache folder, then
 * turns the same file names back into URIs once the result arrives. The start and get calls must
 * use the same name, the time for camera photos and rect.png for crops, or the result is not
 * found.
 */
package com.quataren.common.content;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

/**
 * 拍照和裁剪头像：照片先存到应用缓存目录，请求码 1000 拍照，1002 裁剪。
 */
public class PhotoPicker {

    public static final int REQUEST_CAPTURE = 1000;
    public static final int REQUEST_ZOOM = 1002;

    /**
     * Uses the external cache and falls back to internal cache when that is null; a failed mkdirs
     * is ignored and only shows up later as a file that is never found.
     */
    private static File cacheFile(Context context, String name) {
        File dir = new File(context.getExternalCacheDir() != null ? context.getExternalCacheDir()
                : context.getCacheDir(), "photo");
        dir.mkdirs();
        return new File(dir, name);
    }

    private static Uri uriIfPresent(File file) {
        // Null unless the file exists, so callers can tell when the camera or crop screen wrote
        // nothing.
        return file.isFile() ? Uri.fromFile(file) : null;
    }

    /** 打开相机，照片存为以 time 命名的缓存文件。 */
    public static void startCapture(Activity activity, long time) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // With a file URI as EXTRA_OUTPUT, the photo is written to the cache file rather than
        // returned in the result intent.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cacheFile(activity, time + ".jpg")));
        activity.startActivityForResult(intent, REQUEST_CAPTURE);
    }

    public static Uri getCachePhotoUri(Context context, long time) {
        return uriIfPresent(cacheFile(context, time + ".jpg"));
    }

    public static Uri getCachePhotoUri(Context context) {
        return uriIfPresent(cacheFile(context, "photo.jpg"));
    }

    /** 裁剪成正方形，结果存为缓存中的 rect 照片。 */
    public static void startZoom(Activity activity, Uri uri) {
        // Starts the crop action by name; the 1:1 aspect extras ask for a square, and each crop
        // overwrites the previous rect.png.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cacheFile(activity, "rect.png")));
        activity.startActivityForResult(intent, REQUEST_ZOOM);
    }

    public static Uri getCacheRectPhotoUri(Context context) {
        return uriIfPresent(cacheFile(context, "rect.png"));
    }
}
