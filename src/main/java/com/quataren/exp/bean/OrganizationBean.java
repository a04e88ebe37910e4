package com.quataren.exp.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Serializable so it can be passed between screens.
 */
public class OrganizationBean implements Serializable{

    /**
     * cl : 7
     * di : 3435
     * cn : 大学
     * do : 36
     */

    public String cl;//机构编号
    public String di;
    public String cn;//机构名称
    /**
     * "do" is a Java keyword, so the field is named doo and mapped back to the JSON key.
     */
    @SerializedName("do")
    public String doo;//机构编号  end
}
