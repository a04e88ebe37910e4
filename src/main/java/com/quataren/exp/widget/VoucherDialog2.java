/*
 * Shows a dialog that lists group members through GroupMemberInfoAdapter and passes taps on its
 * two buttons to a caller-supplied listener. Both constructors store the context, and the second
 * also stores the member list; each then calls init, which builds the view, binds the adapter and
 * sizes the window. setClicklistener2 must be called before either button is pressed, because
 * onClick calls the stored listener directly.
 */
package com.quataren.exp.widget;

import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ListView;

import com.quataren.exp.R;
import com.quataren.exp.adapter.GroupMemberInfoAdapter;
import com.quataren.exp.data.GroupMemberInfo;

import java.util.List;

public class VoucherDialog2 extends Dialog {

	private ListView list;
	private Context context;
	private int flag = -1;
	private List<GroupMemberInfo> infoList;
	private ClickListenerInterface2 clickListenerInterface;

	public interface ClickListenerInterface2 {

		public void doConfirm();

		public void doCancel();
	}

	/**
	 * This constructor leaves infoList unset, so init hands the adapter a null list and the
	 * default dialog style is used.
	 */
	public VoucherDialog2(Context context) {
		super(context);
		this.context = context;
		init();
	}

	public VoucherDialog2(Context context, List<GroupMemberInfo> infoList) {
		super(context, R.style.VoucherDialog1);
		this.context = context;
		this.infoList = infoList;
		init();
	}

	private void init() {
		View view = LayoutInflater.from(context).inflate(R.layout.member_list,
				null);
		// The content view has to be set before findViewById on the dialog can find the ListView
		// inside it.
		setContentView(view);
		list = (ListView) findViewById(R.id.member_list);
		Button btnCancel = (Button) view.findViewById(R.id.btn_vouchers_cancle);
		Button btnSend = (Button) view.findViewById(R.id.btn_vouchers_send);
		// Both buttons share one listener class, which tells them apart by view id.
		btnCancel.setOnClickListener(new clickListener());
		btnSend.setOnClickListener(new clickListener());
		GroupMemberInfoAdapter adapter = new GroupMemberInfoAdapter(context,
				infoList);
		list.setAdapter(adapter);
		// Size is a fraction of the whole screen: on a 1080 by 1920 display the dialog becomes 864
		// wide and 768 tall.
		Window dialogWindow = getWindow();
		WindowManager.LayoutParams params = dialogWindow.getAttributes();

		// Size the dialog relative to the screen
		DisplayMetrics d = context.getResources().getDisplayMetrics();
		params.width = (int) (d.widthPixels * 0.8);
		params.height = (int) (d.heightPixels * 0.4);
		dialogWindow.setAttributes(params);

	}

	public void setClicklistener2(ClickListenerInterface2 clickListenerInterface) {
		this.clickListenerInterface = clickListenerInterface;
	}

	private class clickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			int id = v.getId();
			// Views with any other id fall through the switch and do nothing.
			switch (id) {
			case R.id.btn_vouchers_cancle:
				clickListenerInterface.doCancel();
				break;
			case R.id.btn_vouchers_send:
				clickListenerInterface.doConfirm();
				break;
			}

		}

	}
}
