/*
 * Maps each chat message kind to a fixed integer code, mostly as sent/received pairs, with 0 to 24
 * assigned in declaration order; HXNotifierManager compares the sent-tender code against a
 * message's "mt" attribute.
 */
package com.quataren.exp.holder;

/**
 * 
 * @ClassName: GstoneMessageType
 * @Description: 河南项目聊天消息type
 * 
 */
public enum GstoneMessageType {
	MESSAGE_TYPE_RECV_TXT(0), 	// 接收的文本消息
	MESSAGE_TYPE_SENT_TXT(1), 	// 发送文本消息

	MESSAGE_TYPE_SENT_IMAGE(2), 		// 发送图片消息
	MESSAGE_TYPE_SENT_LOCATION(3), 		// 发送位置消息
	MESSAGE_TYPE_RECV_LOCATION(4), 		// 接收位置消息
	MESSAGE_TYPE_RECV_IMAGE(5), 		// 接收图片消息

	MESSAGE_TYPE_SENT_VOICE(6), 		// 发送声音消息
	MESSAGE_TYPE_RECV_VOICE(7), 		// 接收声音消息

	MESSAGE_TYPE_SENT_VIDEO(8), 		// 发送视频消息
	MESSAGE_TYPE_RECV_VIDEO(9), 		// 接收视频消息

	MESSAGE_TYPE_SENT_FILE(10), 		// 发送文件件消息
	MESSAGE_TYPE_RECV_FILE(11), 		// 接收文件消息

	MESSAGE_TYPE_SENT_VOICE_CALL(12), 	// 发送语音通话消息
	MESSAGE_TYPE_RECV_VOICE_CALL(13), 	// 接收语音通话消息
    /**
     * 代表广告消息
     */
    MESSAGE_TYPE_SENT_EX_REPRESENT(14),
    MESSAGE_TYPE_RECV_EX_REPRESENT(15),
    /**
     * 投票卡的消息
     */
    MESSAGE_TYPE_SENT_EX_DRAW(16),
    MESSAGE_TYPE_RECV_EX_DRAW(17),
    /**
     * 其它的消息
     */
	MESSAGE_TYPE_SENT_EX_OTHER(18),
    MESSAGE_TYPE_RECV_EX_OTHER(19),
    /**
     * 招标的消息
     */
	MESSAGE_TYPE_SENT_TENDER(20),
	MESSAGE_TYPE_RECV_TENDER(21),
	
    /**
     * 系统消息
     */
	MESSAGE_TYPE_SYSTEM(22),
	/**
	 * 优惠券消息
	 */
	MESSAGE_TYPE_SENT_COUPON(23),
	MESSAGE_TYPE_RECV_COUPON(24);

	/**
	 * Set once in the constructor; the codes are written out explicitly, so reordering the
	 * constants would not change them the way it would change ordinal().
	 */
	private final int value;

	GstoneMessageType(int value) {
		this.value = value;
	}

	/**
	 * Returns the stored code, e.g. 20 for MESSAGE_TYPE_SENT_TENDER and 21 for its received
	 * counterpart.
	 */
	public int getValue() {
		return value;
	}
}
