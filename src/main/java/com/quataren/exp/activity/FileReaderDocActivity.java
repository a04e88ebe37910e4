/*
 * Opens a document preview. onCreate reads the title, id, type and file name from the intent
 * extras. It sets the title bar, whose back action finishes the screen, and passes the rest to
 * showDoc, which drives the layout's BDocView and status line.
 */
package com.quataren.exp.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.baidu.bdocreader.BDocInfo;
import com.baidu.bdocreader.BDocView;
import com.quataren.exp.R;
import com.quataren.exp.base.TitleBar;

/**
 * Shows a micro-class document through the document service (extras bdid, bdt; title for the
 * title bar, path the stored file name).
 */
public class FileReaderDocActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_doc_reader);
		Bundle extras = getIntent().getExtras();
		TitleBar mTitle = (TitleBar) findViewById(R.id.doc_reader_title);
		mTitle.setTitleStr(extras.getString("title"), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// showDoc looks up its views by id, so it must run after setContentView, on an activity
		// whose layout holds both views.
		showDoc(this, extras.getString("bdid"), extras.getString("bdt"), extras.getString("path"));
	}

	/**
	 * Loads document docId (the part before "_") of type/token docType into the screen's
	 * BDocView; without a document id, or when loading fails, the status line says so.
	 */
	static void showDoc(Activity activity, String docId, String docType, String name) {
		BDocView docView = (BDocView) activity.findViewById(R.id.doc_reader_view);
		final TextView tvStatus = (TextView) activity.findViewById(R.id.doc_reader_status);
		// The file name is shown first and stays there unless there is no id or loading fails.
		tvStatus.setText(name);
		if (TextUtils.isEmpty(docId)) {
			docView.setVisibility(View.GONE);
			tvStatus.setText("该文件暂不支持预览");
			return;
		}
		// Only the part before the first underscore is kept, so "abc_2_x" becomes "abc"; an id
		// without an underscore is used whole.
		if (docId.contains("_")) {
			docId = docId.substring(0, docId.indexOf("_"));
		}
		// Only a failure changes the screen; a completed load and page changes are ignored.
		docView.setOnDocLoadStateListener(new BDocView.OnDocLoadStateListener() {
			@Override
			public void onDocLoadComplete() {
			}

			@Override
			public void onDocLoadFailed(String errorDesc) {
				tvStatus.setText("文档加载失败");
			}

			@Override
			public void onCurrentPageChanged(int page) {
			}
		});
		docView.loadDoc(new BDocInfo("BCEDOC", docId, docType, "TOKEN").setLocalFileDir("").setTotalPage(1)
				.setStartPage(0));
	}
}
