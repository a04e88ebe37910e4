/*
 * Mixes public and private fields: bn, bname and bp are accessed directly, while imgStr, textStr
 * and img are private with accessors.
 */
package com.quataren.exp.bean;

//用于存管理页面的类型

public class ManegeTypeBean {

    public String bn;//栏目id，用于查询自己的栏目下有什么内容
    private String imgStr;
    private String textStr;//栏目名称
    /**
     * Unlike the string fields this is an int, so it reads 0 until setImg runs.
     */
    private int img;// 栏目的Logo

    public String getImgStr() {
        return imgStr;
    }

    public void setImgStr(String imgStr) {
        this.imgStr = imgStr;
    }

    public String bname;//栏目名称
    public String bp;//栏目Logo

    public String getBn() {
        return bn;
    }

    public void setBn(String bn) {
        this.bn = bn;
    }

    public int getImg() {
        return img;
    }

    public void setImg(int img) {
        this.img = img;
    }

    public String getTextStr() {
        return textStr;
    }

    public void setTextStr(String textStr) {
        this.textStr = textStr;
    }
}
