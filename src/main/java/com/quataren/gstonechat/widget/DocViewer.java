/*
 * A WebView that shows a document as HTML, caching the converted pages on external storage.
 * displayDocFile is the entry point: it records the document name and base name, loads a cached
 * page when one exists, and otherwise shows a progress dialog and posts the name to the conversion
 * URL. A successful conversion reply names an archive. downloadHtml fetches it, extractHtmlFile
 * unpacks it into the HTML folder, and the page named after the base name is loaded on the UI
 * thread through uiHandler. The asynchronous callbacks read docName, name and dlgLoading as set by
 * displayDocFile, so a second call before the first finishes changes what they use.
 */
package com.quataren.gstonechat.widget;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.util.AttributeSet;
import android.util.Log;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.alibaba.sdk.android.oss.callback.SaveCallback;
import com.alibaba.sdk.android.oss.model.OSSException;
import com.quataren.common.config.Config;
import com.quataren.common.net.HttpManager;
import com.quataren.common.net.IJSONCallback;
import com.quataren.common.storage.ExternalFileStorage;
import com.quataren.common.storage.MyFileStorage;
import com.quataren.common.utils.LogUtil;
import com.quataren.common.widget.CustomProgressDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

import org.json.JSONObject;

public class DocViewer extends WebView{
	
	/**
	 * Full document name as passed to displayDocFile, extension included; it is sent to the
	 * converter and used as the storage key of the original document.
	 */
	private String docName;
	private File destDir;
    /**
     * docName with everything from its last dot removed, for example "report.docx" becomes
     * "report", so the page loaded after extraction is "report.html".
     */
    private String name;
	/**
	 * Created in initialize on the constructing thread; download callbacks post dialog dismissal
	 * and page loading through it.
	 */
	private Handler uiHandler;
	/**
	 * Created lazily in displayDocFile and reused across calls; every dismissal checks for null
	 * first.
	 */
	private CustomProgressDialog  dlgLoading;

	public DocViewer(Context context) {
		super(context);	
		initialize();
	}

	public DocViewer(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize();		
	}
	
	public String getDocName() {
		return docName;
	}
	
	private void initialize() {
		// In a layout editor preview the settings, storage folder and handler are skipped, so
		// uiHandler stays null there.
		if (!isInEditMode()) {
			WebSettings settings = getSettings();
			settings.setLoadWithOverviewMode(true);
			settings.setSupportZoom(true);
			settings.setBuiltInZoomControls(true);
			
			// mkdir creates only the last path level, so this relies on the parent of the html
			// folder already existing.
			destDir = ExternalFileStorage.getDocFolder(getContext(), "html");
            if(!destDir.exists()){
                destDir.mkdir();
            }

			uiHandler = new Handler();
		}
	}
	
	private void downloadDoc(String fileName) {
		try {
			MyFileStorage.downloadFile(
					getContext(), 
					fileName, 
					new SaveCallback() {
						
						@Override
						public void onSuccess(final String filePath) {
						}
						
						@Override
						public void onProgress(String arg0, int arg1, int arg2) {
							
						}
						
						@Override
						public void onFailure(String arg0, OSSException arg1) {
							
						}
					});
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	private void convertDocToHtml(File docFile, File htmlFile) 
			throws FileNotFoundException, IOException, 
			ParserConfigurationException, TransformerException {
	}

	private void convertDocomentToHtml() {
		try {
			JSONObject jsonBody = new JSONObject();			
			// The name goes out under key "on", and onSuccess reads the archive name from the
			// reply under the same key.
			jsonBody.put("on", docName);
			
			String url = Config.getDocConvertUrl();
			
			HttpManager.getInstance().post(
					getContext(), 
					url, 
					jsonBody, 
					new IJSONCallback() {
						
						@Override
						public void onSuccess(final JSONObject result) {
							try {
								// A reply without "on" throws here and is only logged, so
								// downloadHtml is not called.
								downloadHtml(result.getString("on"));
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						
						@Override
						public void onFailure(int errCode, String errDesc) {
							if (dlgLoading != null) {
								dlgLoading.dismiss();
							}
						}
					},false);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void extractHtmlFile(String htmlFile) {
		try {
			File zippedHtmlFile = MyFileStorage.getMyFile(getContext(), htmlFile);
			LogUtil.e("DOC","&SAVEING@@@@==========>>>>>="+htmlFile);

			// When currentTask is set, the broadcast carries the path of the zipped archive and is
			// sent before any entry is unpacked.
			if (currentTask){
				Intent intentSuccess = new Intent("DOWN_SUCCESS");
				intentSuccess.putExtra("fpath",zippedHtmlFile.getAbsolutePath());
				LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intentSuccess);
			}

			InputStream fis = new FileInputStream(zippedHtmlFile);
			ZipInputStream zis = new ZipInputStream(fis);
			try {
				File htmlDir = ExternalFileStorage.getHtmlFolder(getContext(), htmlFile);
				LogUtil.e("DOC","&HTMLDIR@@@@==========#########################="+ htmlDir);
				ZipEntry zipEntry = null;
				// Each entry name is resolved against htmlDir, and an entry whose resolved path
				// leaves htmlDir, such as one named "../a.html", is skipped without writing
				// anything.
				while ((zipEntry = zis.getNextEntry()) != null) {
					File entryFile = new File(htmlDir, zipEntry.getName());
					if (!isInsideDir(htmlDir, entryFile)) {
						zis.closeEntry();
						continue;
					}
					if (zipEntry.isDirectory()) {
						File dir = entryFile;
						dir.mkdirs();
					} else {
						// Parent folders are created here, so a file entry does not rely on its
						// directory entry coming earlier in the archive.
						entryFile.getParentFile().mkdirs();
						FileOutputStream fos = new FileOutputStream(entryFile);
						try {
							// read returns -1 at the end of the current entry, not of the whole
							// archive, so this copies exactly one entry.
							for (int c = zis.read(); c != -1; c = zis.read()) {
								fos.write(c);
							}
							zis.closeEntry();
						} finally {
							fos.close();
						}
					}
				}
			} finally {
				// Closing the zip stream also closes the FileInputStream it wraps.
				zis.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Canonical paths resolve ".." segments before comparing. The separator suffix stops a sibling
	 * such as "/x/html2" from matching base "/x/html", while "/x/html/../a" becomes "/x/a" and
	 * fails both tests.
	 */
	private static boolean isInsideDir(File dir, File file) throws IOException {
		String basePath = dir.getCanonicalPath();
		String filePath = file.getCanonicalPath();
		return filePath.equals(basePath) || filePath.startsWith(basePath + File.separator);
	}
	
	private void downloadHtml(final String htmlFile) {
		try {
			// If the original document is not stored locally yet, its download is started
			// alongside the archive download.
			File dotFile = MyFileStorage.getMyFile(getContext(), docName);
			if (!dotFile.exists()) {
				downloadDoc(docName);
			}			
			
			MyFileStorage.downloadFile(
					getContext(), 
					htmlFile, 
					new SaveCallback() {
						
						@Override
						public void onSuccess(String arg0) {
							// Extraction finishes in this callback before the UI work is posted,
							// so the page files exist when displayHtmlFile checks for them.
							extractHtmlFile(htmlFile);
							uiHandler.post(new Runnable() {
								
								@Override
								public void run() {
									if (dlgLoading != null) {
										dlgLoading.dismiss();
									}
									// The page name comes from the base name, not from the archive
									// name, so the archive must produce the file that getHtmlFile
									// resolves for name + ".html".
									displayHtmlFile(name + ".html");
								}
							});
						}
						
						@Override
						public void onProgress(String arg0, int arg1, int arg2) {
							
						}
						
						@Override
						public void onFailure(String arg0, OSSException arg1) {
							// On failure only the dialog is dismissed; the view keeps whatever it
							// showed before.
							uiHandler.post(new Runnable() {
								
								@Override
								public void run() {
									if (dlgLoading != null) {
										dlgLoading.dismiss();
									}
								}
							});
						}
					});
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void displayHtmlFile(String htmlFile) {
		try {
			File file = ExternalFileStorage.getHtmlFile(getContext(), htmlFile);
			// If the page is missing, nothing is loaded and no error is reported.
			if (file.exists()) {
				loadUrl(String.format("file://%1$s", file.getAbsolutePath()));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	public void displayDocFile(String docFile) {
		try {
			this.docName = docFile;
			// With no dot, lastIndexOf gives -1 and substring throws. The catch below only logs
			// it, leaving docName set but nothing displayed. "notes.v2.pdf" yields "notes.v2".
			int i = docFile.lastIndexOf('.');
			name = docFile.substring(0,i);
			String htmlFile = name + ".html";
			File file = ExternalFileStorage.getHtmlFile(getContext(),htmlFile);
			if (file.exists()){
				LogUtil.e("DOC","&=file exists=======>"+file);
			}
			// With a cached page, the page is shown at once, and the original document is fetched
			// in the background only if it is missing locally.
			if (file.exists()) {
				File dotFile = MyFileStorage.getMyFile(getContext(), docFile);
				if (!dotFile.exists()) {
					downDoc();
				}
			 	displayHtmlFile(name + ".html");
			} else {
				// The dialog stays up until a conversion or download callback dismisses it.
				if (dlgLoading == null) {
					dlgLoading = new CustomProgressDialog(getContext(), "");
				}
				dlgLoading.show();

				convertDocomentToHtml();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Defaults to false; while true, successful downloads announce the saved file path through a
	 * local "DOWN_SUCCESS" broadcast.
	 */
	boolean currentTask = false;
	public void setCurrentTask(boolean b){
		this.currentTask = b;
	}

	/**
	 * Fetches the original document for docName. On success the path is broadcast only when the
	 * saved file exists and currentTask is true; otherwise it is logged.
	 */
	public void downDoc(){
		try {
			MyFileStorage.downloadDocument(
					getContext(), 
					docName,
					new SaveCallback() {
						
						@Override
						public void onSuccess(String objectKey) {
							try {
								File zippedDocFile = MyFileStorage.getMyFile(getContext(), objectKey);
								LogUtil.e("DOC","&downDoc SAVEING@@@@==========>>>>>="+objectKey);
								if (zippedDocFile.exists() && currentTask){
									Intent intentSuccess = new Intent("DOWN_SUCCESS");
									intentSuccess.putExtra("fpath",zippedDocFile.getAbsolutePath());
									LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intentSuccess);
								}else {
									LogUtil.e("DOC","&downDoc UN KNOW ERROR==========>>>>>=");

								}
							} catch (IOException e) {
								e.printStackTrace();
								LogUtil.e("DOC","&=downDoc=IOException========>>>>>=");
							}
						}
						
						@Override
						public void onProgress(String arg0, int arg1, int arg2) {
							Log.e("TASK","---------onProgress--------");
						}
						
						@Override
						public void onFailure(String arg0, OSSException arg1) {
							Log.e("TASK","---------onFailure---------");
						}
					});
		} catch (IOException e) {
			e.printStackTrace();
			LogUtil.e("DOC","&=downDoc=IOException========>>>>>=");

		}
	}
}
