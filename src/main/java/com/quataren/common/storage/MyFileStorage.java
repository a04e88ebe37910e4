/*
 * Moves files and images between the app's external storage and the OSS service through
 * OSSClientAgent. Downloads fetch bytes asynchronously. In the agent's success callback they are
 * written through ExternalFileStorage as raw documents, raw thumbnails or resized full images, and
 * the caller's SaveCallback hears only after that write settles. Uploads read or re-encode a local
 * file into a byte array, build the remote name with MakeCustomFileName and hand both to the
 * agent. Local lookups map an address to the same thumbnail or full file name that downloads
 * write, so the sizeMode used to read must match the one used to download.
 */
package com.quataren.common.storage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Log;

import com.alibaba.sdk.android.oss.callback.GetBytesCallback;
import com.alibaba.sdk.android.oss.callback.SaveCallback;
import com.alibaba.sdk.android.oss.model.OSSException;
import com.quataren.common.net.IAsyncTask;
import com.quataren.common.oss.OSSClientAgent;
import com.quataren.common.utils.ImageResizer;
import com.quataren.common.utils.MakeCustomFileName;
import com.quataren.common.utils.ToastUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.NoSuchAlgorithmException;

public final class MyFileStorage {

	/**
	 * Bounds handed to ImageResizer when a full-size download is re-encoded, and to
	 * LocalBitmap.getSuitableBitmap in uploadDocument.
	 */
	public static final int MAX_PHOTO_HEIGHT = 1920;
	public static final int MAX_PHOTO_WIDTH = 1080;
	
	/**
	 * Bounds passed to ImageResizer by the two picture upload methods; every pair here holds the
	 * same 1080 by 1920 values.
	 */
	public static final int MAX_PHOTO_HEIGHT_UPLOAD_CHAT = 1920; 
	public static final int MAX_PHOTO_WIDTH_UPLOAD_CHAT= 1080;
	public static final int MAX_PHOTO_HEIGHT_UPLOAD_FEED = 1920; 
	public static final int MAX_PHOTO_WIDTH_UPLOAD_FEED= 1080;
	/**
	 * Builds the local thumbnail name by inserting "_s" before the last dot and dropping an "@!s"
	 * marker from the extension, e.g. "photo.jpg@!s" becomes "photo_s.jpg" and "a.png" becomes
	 * "a_s.png". The address must contain a dot, because lastIndexOf returns -1 otherwise and
	 * substring then throws.
	 */
	private static String getThumbnailFilename(String imageName) {
		int dotIndex = imageName.lastIndexOf('.');
		String thumbName = imageName.substring(0, dotIndex);
		String thumbExtension = imageName.substring(dotIndex);
		thumbExtension = thumbExtension.replace("@!s", "");
		return thumbName + "_s" + thumbExtension;
	}

	/**
	 * Writes the downloaded bytes as they are. An error is passed on as an OSSException, so the
	 * caller is told of the failure.
	 */
	private static void saveFile(Context context, String address, byte[] buffer) throws OSSException {
		try {
			File dstFile = ExternalFileStorage.getDocFile(context, address);
			FileOutputStream fs = new FileOutputStream(dstFile);
			fs.write(buffer);
			fs.close();
		} catch (Exception e) {
			e.printStackTrace();
			throw new OSSException(address, e);
		}
	}

	/**
	 * Any sizeMode other than 0 means a full-size image. It is decoded and scaled by ImageResizer
	 * within MAX_PHOTO_WIDTH by MAX_PHOTO_HEIGHT, then re-encoded at quality 100 in the format
	 * LocalBitmap picks from the address, so the stored file is not byte-identical to the
	 * download. Any exception becomes an OSSException carrying the address.
	 */
	private static void saveImage(Context context, String address,
			byte[] buffer, int sizeMode) throws OSSException {
		try {

			// sizeMode 为 0 时保存为缩略图
			if(sizeMode==0) {
				
				// Thumbnail bytes are stored unchanged under the "_s" name, which is where
				// getMyImage and getImagePath look when sizeMode is 0.
				File dstFile = ExternalFileStorage.getImageFile(context, getThumbnailFilename(address));
				FileOutputStream fs = new FileOutputStream(dstFile);
				fs.write(buffer);
				fs.close();
			} else {
				File dstFile = ExternalFileStorage.getImageFile(context, address);
				ImageResizer mImageResizer = new ImageResizer(context,MAX_PHOTO_WIDTH,MAX_PHOTO_HEIGHT);
				Bitmap bitmap = mImageResizer.processBitmap(buffer);
				Bitmap.CompressFormat format = LocalBitmap.getCompressFormat(address);
				FileOutputStream fs = new FileOutputStream(dstFile);
				bitmap.compress(format, 100, fs);
				fs.close();
			}
			
		} catch (Exception e) {
			e.printStackTrace();
			throw new OSSException(address, e);
		}
	}

	public static File getMyFile(Context context, String address) throws IOException {
		return ExternalFileStorage.getDocFile(context, address);
	}
	
	/**
	 * Defaults to sizeMode 0, so this reads the thumbnail file, not the full image.
	 */
	public static Bitmap getMyImage(Context context, String address) {
		return getMyImage(context, address, 0);
	}

	/**
	 * Returns null when the file for the chosen mode is absent; BitmapFactory.decodeFile also
	 * returns null when the file cannot be decoded.
	 */
	public static Bitmap getMyImage(Context context, String address, int sizeMode) {
		File imagefile = sizeMode == 0 ? ExternalFileStorage.getImageFile(
				context, getThumbnailFilename(address)) : ExternalFileStorage
				.getImageFile(context, address);
		if (!imagefile.exists()) {
			return null;
		}
		Bitmap bitmap = BitmapFactory.decodeFile(imagefile.getAbsolutePath());
		return bitmap;
	}

	public static Bitmap getMyImage(Context context, String address, int width,
			int height) {
		return getMyImage(context, address, 0);
	}

	public static File getMyDocument(Context context, String address) throws IOException {
		return ExternalFileStorage.getDocFile(context, address);
	}

	/**
	 * Certificates share the image cache, so this also reads the thumbnail.
	 */
	public static Bitmap getMyCertificate(Context context, String address) {
		return getMyImage(context, address);
	}

	public static Bitmap getMyCertificate(Context context, String address,
			int width, int height) {
		return getMyImage(context, address, width, height);
	}

	/**
	 * Downloads in thumbnail mode, sizeMode 0.
	 */
	public static IAsyncTask downloadImage(final Context context,
			String address, final SaveCallback callback) throws IOException {
		return downloadImage(context, address, 0, callback);
	}

	/**
	 * 下载图片
	 */
	public static IAsyncTask downloadImage(final Context context,
			String address, final int sizeMode, final SaveCallback callback)
			throws IOException {
		// The agent both runs the request and is returned as the IAsyncTask, so the caller holds
		// the running task.
		OSSClientAgent agent = new OSSClientAgent(context);
		agent.getOSSDataAsync(address, sizeMode, new GetBytesCallback() {
			@Override
			public void onSuccess(String uri, byte[] data) {
				try {
					// Saving uses the uri the agent reports and the same sizeMode as the request,
					// so the file lands under the name getMyImage derives for that mode.
					saveImage(context, uri, data, sizeMode);
				} catch (OSSException e) {
					// A failed write goes to onFailure, and the return keeps it from also being
					// reported as success.
					callback.onFailure(uri, e);
					return;
				}
				callback.onSuccess(uri);
			}

			@Override
			public void onFailure(String uri, OSSException e) {
				// Agent failures and progress pass straight through to the caller's callback.
				callback.onFailure(uri, e);
			}

			@Override
			public void onProgress(String uri, int current, int total) {
				callback.onProgress(uri, current, total);
			}
		});
		return agent;
	}

	/**
	 * Documents are stored byte for byte through saveFile with no size mode; downloadFile follows
	 * the same path.
	 */
	public static IAsyncTask downloadDocument(final Context context,
			String address, final SaveCallback callback) throws IOException {
		OSSClientAgent agent = new OSSClientAgent(context);
		agent.getOSSDataAsync(address, new GetBytesCallback() {
			@Override
			public void onSuccess(String uri, byte[] data) {
				try {
					saveFile(context, uri, data);
				} catch (OSSException e) {
					callback.onFailure(uri, e);
					return;
				}
				callback.onSuccess(uri);
			}

			@Override
			public void onFailure(String uri, OSSException e) {
				callback.onFailure(uri, e);
			}

			@Override
			public void onProgress(String uri, int current, int total) {
				callback.onProgress(uri, current, total);
			}
		});
		return agent;
	}

	public static IAsyncTask downloadFile(final Context context,
			String address, final SaveCallback callback) throws IOException {
		OSSClientAgent agent = new OSSClientAgent(context);
		agent.getOSSDataAsync(address, new GetBytesCallback() {
			@Override
			public void onSuccess(String uri, byte[] data) {
				try {
					saveFile(context, uri, data);
				} catch (OSSException e) {
					callback.onFailure(uri, e);
					return;
				}
				callback.onSuccess(uri);
			}

			@Override
			public void onFailure(String uri, OSSException e) {
				callback.onFailure(uri, e);
			}

			@Override
			public void onProgress(String uri, int current, int total) {
				callback.onProgress(uri, current, total);
			}
		});
		return agent;
	}

	/**
	 * Defaults to thumbnail mode, matching the two-argument getMyCertificate.
	 */
	public static IAsyncTask downloadCertificate(final Context context,
			String address, final SaveCallback callback) {
		return downloadCertificate(context, address, 0,
				callback);
	}

	/**
	 * Same flow as downloadImage, storing through saveImage with the requested sizeMode.
	 */
	public static IAsyncTask downloadCertificate(final Context context,
			String address, final int sizeMode, final SaveCallback callback) {
		OSSClientAgent agent = new OSSClientAgent(context);
		agent.getOSSDataAsync(address, sizeMode, new GetBytesCallback() {
			@Override
			public void onSuccess(String uri, byte[] data) {
				try {
					saveImage(context, uri, data, sizeMode);
				} catch (OSSException e) {
					callback.onFailure(uri, e);
					return;
				}
				callback.onSuccess(uri);
			}

			@Override
			public void onFailure(String uri, OSSException e) {
				callback.onFailure(uri, e);
			}

			@Override
			public void onProgress(String uri, int current, int total) {
				callback.onProgress(uri, current, total);
			}
		});

		return agent;
	}

	
	/**
	 * Reads the whole file into memory. An OutOfMemoryError is caught here, shown as a toast and
	 * rethrown as an IOException, so the upload is never started.
	 */
	public static IAsyncTask uploadFile(final Context context, String srcFilePath,
			final SaveCallback callback) throws IOException, OSSException {
		
		Uri uri = Uri.fromFile(new File(srcFilePath));
		
		
		OSSClientAgent agent = new OSSClientAgent(context);
		try {
			byte[] buffer = LocalFile.getFileBytes(context, uri);
			//根据文件的原名称 生成所需要的名称 
			String setOSSName = new MakeCustomFileName(context,srcFilePath).getFileName();
			Log.i("Tag", "yq-----setOSSName>"+setOSSName);
			
			// The upload starts only after the whole file is in memory and the remote name is
			// built; the agent reports the outcome to callback.
			agent.putOSSDataAsync(setOSSName, buffer, callback);
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			ToastUtils.makeText(context, "文件过大，上传失败");
			throw new IOException("File too large to read into memory", e);
			
		}
		
		return agent;
	}
	
	/**
	 * Works like uploadFile, except the remote name comes from getFileNameTime and the
	 * out-of-memory toast depends on the path. Paths containing ".mp4" and ".mp3" are checked
	 * independently, and any other path gets no toast before the IOException.
	 */
	public static IAsyncTask upMyloadFile(final Context context, String srcFilePath,
			final SaveCallback callback) throws IOException, OSSException {
		
		Uri uri = Uri.fromFile(new File(srcFilePath));
		
		
		OSSClientAgent agent = new OSSClientAgent(context);
		
		try {
			byte[] buffer = LocalFile.getFileBytes(context, uri);
			//根据文件的原名称 生成所需要的名称 
			String setOSSName = new MakeCustomFileName(context,srcFilePath).getFileNameTime();  
			Log.i("Tag", "yq-----setOSSName>"+setOSSName);
			
			
			agent.putOSSDataAsync(setOSSName, buffer, callback);
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			
			if (srcFilePath.contains(".mp4")) {
				ToastUtils.makeText(context, "视频文件过大，上传失败");
			}
			if (srcFilePath.contains(".mp3")) {
				ToastUtils.makeText(context, "音频文件过大，上传失败");
			}
			throw new IOException("File too large to read into memory", e);
			
		}
		return agent;
	}
	
	
	
	
	public static IAsyncTask uploadDocument(final Context context, String srcImagePath,
			final SaveCallback callback)  throws IOException, OSSException, NoSuchAlgorithmException {
		
		Uri uri = Uri.fromFile(new File(srcImagePath));
		// The image is scaled into MAX_PHOTO_WIDTH by MAX_PHOTO_HEIGHT and re-encoded in the
		// format chosen from the source path, so the uploaded bytes differ from the file on disk.
		Bitmap bitmap = LocalBitmap.getSuitableBitmap(context, uri,
				MAX_PHOTO_WIDTH, MAX_PHOTO_HEIGHT);
		Bitmap.CompressFormat format = LocalBitmap.getCompressFormat(srcImagePath);
		byte[] buffer = LocalBitmap
				.getBytes(bitmap, format);
		OSSClientAgent agent = new OSSClientAgent(context);
		//根据文件的原名称 生成所需要的名称 
		String setOSSName = new MakeCustomFileName(context,srcImagePath).getImgName();
		agent.putOSSDataAsync(setOSSName, buffer, callback);
		return agent;
	}
	
	
	
	public static IAsyncTask uploadFeedPicture(Context context, String srcImagePath,  SaveCallback callback) throws IOException, OSSException, NoSuchAlgorithmException {
		
		Uri uri = Uri.fromFile(new File(srcImagePath));
		ImageResizer mImageResizer = new ImageResizer(context, MAX_PHOTO_WIDTH_UPLOAD_CHAT,MAX_PHOTO_HEIGHT_UPLOAD_CHAT);
		Bitmap bitmap  = mImageResizer.processBitmap(uri);
		Bitmap.CompressFormat format = LocalBitmap.getCompressFormat(srcImagePath);
		byte[] buffer = LocalBitmap
				.getBytes(bitmap, format);
		// The bitmap is recycled only after getBytes has produced the buffer, since a recycled
		// bitmap's pixels can no longer be read.
		if (bitmap != null) {
			bitmap.recycle();
		}
		OSSClientAgent agent = new OSSClientAgent(context);
		//根据文件的原名称 生成所需要的名称 
		String setOSSName = new MakeCustomFileName(context,srcImagePath).getImgName();
		agent.putOSSDataAsync(setOSSName, buffer, callback);
		
		return agent;
	}
	
	/**
	 * Uses the same resize-and-encode path as uploadFeedPicture.
	 */
	public static IAsyncTask uploadChatPicture(Context context, String srcImagePath,  SaveCallback callback) throws IOException, OSSException, NoSuchAlgorithmException {
		
		Uri uri = Uri.fromFile(new File(srcImagePath));
		ImageResizer mImageResizer = new ImageResizer(context, MAX_PHOTO_WIDTH_UPLOAD_FEED,MAX_PHOTO_HEIGHT_UPLOAD_FEED);
		Bitmap bitmap  = mImageResizer.processBitmap(uri);
		Bitmap.CompressFormat format = LocalBitmap.getCompressFormat(srcImagePath);
		byte[] buffer = LocalBitmap
				.getBytes(bitmap, format);
		
		OSSClientAgent agent = new OSSClientAgent(context);
		//根据文件的原名称 生成所需要的名称 
		String setOSSName = new MakeCustomFileName(context,srcImagePath).getImgName();
		agent.putOSSDataAsync(setOSSName, buffer, callback);
		return agent;
	}

	/**
	 * Resolves the same name getMyImage uses for the given mode, and returns an empty string
	 * instead of null when that file is absent.
	 */
	public static String getImagePath(Context context, String address,
			int sizeMode) {
		File imagefile = sizeMode == 0 ? ExternalFileStorage
				.getImageFile(context, getThumbnailFilename(address))
				: ExternalFileStorage.getImageFile(context, address);
		if (!imagefile.exists()) {
			return "";
		}
		return imagefile.getAbsolutePath();
	}

}
