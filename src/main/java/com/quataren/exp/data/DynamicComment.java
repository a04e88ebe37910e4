package com.quataren.exp.data;

/** 工作台"我的动态"中的一条评论 (工作台只持有其列表)。 */
public class DynamicComment {
}
