/*
 * Callback with two outcomes, neither carrying any result or error detail.
 */
package com.quataren.gstonechat;

public interface GStoneChatCallback {
	void onSuccess();
	void onFail();
}
