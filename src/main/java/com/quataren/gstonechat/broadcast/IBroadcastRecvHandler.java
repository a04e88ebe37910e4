/*
 * Wraps a callback as a BroadcastReceiver, so a receiver can be registered without subclassing;
 * each broadcast goes straight to the callback given at construction.
 */
package com.quataren.gstonechat.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * A receiver that hands every broadcast it gets to its callback.
 */
public class IBroadcastRecvHandler extends BroadcastReceiver {

	public interface RecvCallBack {
		void onReceive(Context context, Intent intent);
	}

	private final RecvCallBack callBack;

	public IBroadcastRecvHandler(RecvCallBack callBack) {
		this.callBack = callBack;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		callBack.onReceive(context, intent);
	}
}
