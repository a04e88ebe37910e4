/*
 * Opens a meeting's document. The name from the passed bean becomes the title, and the part after
 * its last dot is passed to FileReaderDocActivity.showDoc as the type.
 */
package com.quataren.exp.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.quataren.exp.R;
import com.quataren.exp.base.TitleBar;
import com.quataren.exp.bean.VideoMeetingListBean;

/**
 * The document of a meeting (bundle bean: mdid document id, mdn its name, whose extension is the
 * document type).
 */
public class VideoMeetingDocActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_doc_reader);
		VideoMeetingListBean bean = (VideoMeetingListBean) getIntent().getExtras().getSerializable("bean");
		// A null name becomes empty, so both the title and the extension parsing get a string.
		String name = bean.getMdn() == null ? "" : bean.getMdn();
		TitleBar mTitle = (TitleBar) findViewById(R.id.doc_reader_title);
		mTitle.setTitleStr(name, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// The type is the text after the last dot: "plan.docx" gives "docx", and a name without a
		// dot gives an empty type.
		String type = name.contains(".") ? name.substring(name.lastIndexOf('.') + 1) : "";
		FileReaderDocActivity.showDoc(this, bean.getMdid(), type, name);
	}
}
