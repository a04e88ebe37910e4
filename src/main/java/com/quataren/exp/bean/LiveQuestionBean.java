/*
 * Five public string fields, each starting empty rather than null.
 */
package com.quataren.exp.bean;

public class LiveQuestionBean {
    public String qu = "";
    public String qn = "";
    public String qp = "";
    public String qd = "";
    public String ts = "";
}
