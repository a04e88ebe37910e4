/*
 * Maps trade type codes to localized names and builds notification text from the fee stored on a
 * chat message. Both methods read string resources through the given Context.
 */
package com.quataren.gstonechat;

import android.content.Context;

import com.easemob.chat.EMMessage;
import com.quataren.common.utils.CurrencyUtils;

public final class TradeType {

	public static final int SENT_HEART = 1;
	public static final int CONV_PIC_TEXT = 2;
	public static final int CONV_TEL = 3;
	public static final int CHARGING_FORWARD = 4;
	public static final int TENDER_DEPOSIT = 5; // 招标保证金
	public static final int FLOW_SUPERVISION = 6; // 流程监管
	public static final int ACCOUNT_CHARGING = 88; // 企业圈充值
	public static final int OTHER_SERVICE = 99;
	
	public static String getTradeTypeName(Context context, int tradeType) {
		String tradeTypeName;

		// Each named constant except OTHER_SERVICE has its own string resource.
		switch (tradeType) {
		case SENT_HEART:
			tradeTypeName = context.getString(R.string.trade_type_1);
			break;
		case CONV_PIC_TEXT:
			tradeTypeName = context.getString(R.string.trade_type_2);
			break;
		case CONV_TEL:
			tradeTypeName = context.getString(R.string.trade_type_3);
			break;
		case CHARGING_FORWARD:
			tradeTypeName = context.getString(R.string.trade_type_4);
			break;
		case TENDER_DEPOSIT:
			tradeTypeName = context.getString(R.string.trade_type_5);
			break;
		case FLOW_SUPERVISION:
			tradeTypeName = context.getString(R.string.trade_type_6);
			break;
		// Code 26 has its own name string but no named constant.
		case 26:
			tradeTypeName = context.getString(R.string.trade_type_26);
			break;
		case ACCOUNT_CHARGING:
			tradeTypeName = context.getString(R.string.trade_type_88);
			break;
		// Any unlisted code, including OTHER_SERVICE (99), falls back to the trade_type_99 string.
		default:
			tradeTypeName = context.getString(R.string.trade_type_99);
			break;
		}

		return tradeTypeName;
	}

	public static String formatNotificationMessage(Context context,
			int tradeType, EMMessage message) {
		String msgBody;

		// A missing fe attribute defaults to "0", giving a fee of 0; a non-numeric value makes
		// Float.parseFloat throw NumberFormatException out of this method.
		float fFee = Float.parseFloat(message.getStringAttribute("fe", "0"));

		String fee = CurrencyUtils.formatCurrency(context, fFee);

		// Only ACCOUNT_CHARGING produces text, for example fe "12.5" becomes the formatted 12.5
		// placed into charging_format; every other type returns an empty string, yet the fee is
		// still parsed first and can still throw.
		switch (tradeType) {
		case ACCOUNT_CHARGING:
			msgBody = context.getString(R.string.charging_format, fee);
			break;
		default:
			msgBody = "";
			break;

		}

		return msgBody;
	}

}
