/*
 * Maps the code field of a server reply to the message shown to the user, with one fixed text per
 * known code.
 */
package com.quataren.common.config;

/**
 * 服务器返回码("c")对应的提示文字。
 * 未知的码返回"": 调用者据此区分网络异常(498/650 等客户端码)与服务器给出的错误。
 */
public final class ErrorCode {

	/**
	 * A plain switch, so a new code needs only a new case; any code without a case falls to the
	 * default.
	 */
	public static String getErrorCodeDescription(int code) {
		switch (code) {
			case 1001:
				return "验证码错误";
			case 1002:
				return "请输入图片验证码";
			case 1003:
				return "图片验证码错误";
			case 1004:
				return "账号或密码错误";
			case 1005:
				return "登录失败次数过多，请稍后再试";
			case 1006:
				return "原密码错误";
			case 1011:
				return "问题已被抢答";
			case 1012:
				return "你们已经是好友了";
			case 1014:
				return "您已不是该群成员";
			case 1016:
				return "该会话已关闭";
			case 1031:
				return "抱歉，该内容已删除";
			case 1032:
				return "请求已发送，等待对方验证";
			case 1052:
				return "操作失败";
			case 1055:
				return "非本机构成员，禁止登录！";
			case 9999:
				return "请升级到最新版本";
			default:
				return "";
		}
	}
}
