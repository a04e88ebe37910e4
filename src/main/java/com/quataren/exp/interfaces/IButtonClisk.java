/*
 * Three button callbacks for a row, each given that row's position.
 */
package com.quataren.exp.interfaces;

/** 团队成员行上的按钮: 移除、置顶、置底, 参数为行位置。 */
public interface IButtonClisk {
	void onClickRemove(int position);

	void onClickTop(int position);

	void onClickBottom(int position);
}
