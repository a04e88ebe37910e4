/*
 * Shows an app-upgrade prompt as a DialogFragment whose title and rows come from the arguments
 * keys "ver" and "text", with one row per line of text. onCreateView inflates the layout, sets up
 * the hosting dialog, binds the views, then wires the buttons. If no arguments are set, the dialog
 * dismisses itself. In optional mode both buttons dismiss before calling the caller's listeners.
 * In must-update mode the cancel button is hidden and the dialog cannot be cancelled; OK leaves it
 * open and disables itself.
 */
package com.quataren.common.widget;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.quataren.common.R;
import com.quataren.common.net.HttpManager;

@SuppressLint("ValidFragment")
public class UpgradeDialog extends DialogFragment {
	private View mCurrentView;
	private TextView mTitleTv;
	private ListView mListView;
	private View mOkV;
	private View mCancelV;
	private View.OnClickListener mOnOKClick;
	private View.OnClickListener mOnCancelClick;

	/**
	 * Set only through the constructor, so the mode has to be chosen before the view is created.
	 */
	private boolean mIsMustUpdate = false;

	public UpgradeDialog() {
	}

	public UpgradeDialog(boolean _IsUpdate) {
		mIsMustUpdate = _IsUpdate;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mCurrentView = inflater.inflate(R.layout.dialog_upgrade, container,
				false);

		initializeActionBar();
		initialize();

		return mCurrentView;
	}

	private void initializeActionBar() {
		// Settings on the hosting dialog: no title bar, centred, and a touch outside does not
		// close it.
		Dialog dialog = getDialog();
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setGravity(Gravity.CENTER);
		dialog.setCanceledOnTouchOutside(false);
	}

	private void initialize() {
		mTitleTv = (TextView) mCurrentView.findViewById(R.id.tvTitle);
		mListView = (ListView) mCurrentView.findViewById(R.id.lvItems);
		mOkV = mCurrentView.findViewById(R.id.tvOK);
		mCancelV = mCurrentView.findViewById(R.id.tvCancel);
		// Binding runs before the listeners are wired, and it can dismiss the dialog when the
		// arguments bundle is missing.
		bindListView();
		if (mIsMustUpdate) {
			mCancelV.setVisibility(View.GONE);
			// Besides hiding the cancel button, this stops the back key from closing the dialog.
			setCancelable(false);
		}
		setListener();
	}

	private void setListener() {
		if (!mIsMustUpdate) {
			mOkV.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();
					if (mOnOKClick != null) {
						mOnOKClick.onClick(v);
					}
				}
			});
			mCancelV.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();
					if (mOnCancelClick != null) {
						mOnCancelClick.onClick(v);
					}
				}
			});
		} else {
			setMustUpdateListener();
		}
	}

	/**
	 * Replaces the OK handler: the dialog is not dismissed, and after the OK listener runs the
	 * button is made unclickable and relabelled as downloading, so a second tap does nothing. mOkV
	 * must already be bound, so this works only after onCreateView.
	 */
	public void setMustUpdateListener() {
		mOkV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mOnOKClick != null) {
					mOnOKClick.onClick(v);
				}
				mOkV.setClickable(false);
				((TextView) mOkV).setText("正在下载...");
			}
		});
	}

	private void bindListView() {
		Bundle bundleArgs = getArguments();
		if (null == bundleArgs) {
			dismiss();

		} else {
			// The title joins the upgrade string resource, a space, "v" and the "ver" argument.
			mTitleTv.setText(String.format("%1$s v%2$s",
					getString(R.string.upgrade), bundleArgs.getString("ver")));
			String text = bundleArgs.getString("text", null);
			DialogItemAdapter adapter = new DialogItemAdapter(getDialog()
					.getContext(), 0, text);
			mListView.setAdapter(adapter);
		}
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);
		// Cancelling also sets the shared HttpManager flag to true.
		HttpManager.IS_SHOW_MUST_UPGRADE_DIALOG = true;
	}

	public void setOnOKClickListener(View.OnClickListener onclick) {
		mOnOKClick = onclick;
	}

	public void setOnCancelClickListener(View.OnClickListener onclick) {
		mOnCancelClick = onclick;
	}

	private class DialogItemAdapter extends ArrayAdapter<String> {

		private String[] arr;

		public DialogItemAdapter(Context context, int textViewResourceId,
				String text) {
			super(context, textViewResourceId);
			// Each line becomes one row, and both \n and \r\n split lines, so "a\r\nb" gives two
			// rows.
			arr = text.split("\\r?\\n");
		}

		@Override
		public int getCount() {
			// The count comes from arr rather than the ArrayAdapter's own list, which is never
			// filled.
			return arr.length;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			try {
				// Reuses a recycled row when one is given and inflates item_upgrade otherwise.
				if (null == convertView) {
					convertView = LayoutInflater.from(getContext()).inflate(
							R.layout.item_upgrade, parent, false);
				}

				TextView tvText = (TextView) convertView
						.findViewById(R.id.item_text);
				tvText.setText(arr[position]);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return convertView;
		}

	}

}
