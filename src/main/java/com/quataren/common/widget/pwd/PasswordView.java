package com.quataren.common.widget.pwd;

/**
 * 密码显示
 */
interface PasswordView {
	/**
	 * 切换明文/密文
	 */
	void togglePasswordVisibility();
	/**
	 * 切换到明文/密文
	 * @param autoToggle false:切换到密文; true:切换到明文
	 */
	void setPasswordVisibility(boolean autoToggle);
	/**
	 * 清空密码
	 */
	void clearPassword();
	/**
	 * 输入的密码
	 * @return 密码字符串
	 */
	String getPassWord();
	/**
	 * 设置输入的密码
	 * @param password 处理后的密码字符串
	 */
	void setPassword(String password);
	/**
	 * 设置密码改变的监听
	 * @param listener {@link GridPasswordView.OnPasswordChangedListener}
	 */
	void setOnPasswordChangedListener(GridPasswordView.OnPasswordChangedListener listener);
	/**
	 * 设置密文类型
	 * @param passwordType ENUM的密文类型
	 */
	void setPasswordType(PasswordType passwordType);
}
