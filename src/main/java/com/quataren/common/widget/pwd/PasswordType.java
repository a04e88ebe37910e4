package com.quataren.common.widget.pwd;

/**
 * 密文显示类型
 */
public enum PasswordType {
	/**密码，即输入的所有数字均显示为“.”字符*/
	NUMBER,
	/**明文，即输入数字均为可见字符*/
	TEXT, 
	/**密文（可见），即输入的数字大部分显示为“.”字符，最后1个字符为可见字符*/
	TEXTVISIBLE, 
	/**web，即输入的数字大部分显示为“※”字符，最后1个字符为可见字符*/
	TEXTWEB
}
