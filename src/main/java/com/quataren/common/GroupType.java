package com.quataren.common;

/**
 * 群组类型常量1问答2邀约3竞标
 */
public final class GroupType {

    /** 1 问答*/
    public static final int ASK = 1;
    /** 2 邀约*/
    public static final int INVITE = 2;
    /** 99 普通*/
    public static final int NORMAL = 99;
	/** 3 竞标*/
	public static final int TENDER = 3;

}
