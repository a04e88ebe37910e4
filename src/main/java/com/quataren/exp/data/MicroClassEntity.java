/*
 * Carries thirteen string fields, tid, tn, tl, dd, ftid, doo, o, t, p, s, rt, cot and ct, each
 * behind a plain getter and setter with no parsing or checks. Seven of these names also appear in
 * QueryFileType, but the two classes share no code, so values must be copied field by field.
 */
package com.quataren.exp.data;

public class MicroClassEntity {

 @Override
 public String toString() {
  // Lists all thirteen fields in declaration order; unset ones print as null.
  return "MicroClassEntity [tid=" + tid + ", tn=" + tn + ", tl=" + tl
    + ", dd=" + dd + ", ftid=" + ftid + ", doo=" + doo + ", o=" + o
    + ", t=" + t + ", p=" + p + ", s=" + s + ", rt=" + rt + ", cot="
    + cot + ", ct=" + ct + "]";
 }

 /**
  * The fields are declared after toString, which Java allows, and each starts null.
  */
 private String tid;
 private String tn;
 private String tl;
 private String dd;
 private String ftid;
 private String doo;
 private String o;
 private String t;
 private String p;
 private String s;
 private String rt;
 private String cot;
 private String ct;

 public String getRt() {
  return rt;
 }

 public void setRt(String rt) {
  this.rt = rt;
 }

 public String getCot() {
  return cot;
 }

 public void setCot(String cot) {
  this.cot = cot;
 }

 public String getCt() {
  return ct;
 }

 public void setCt(String ct) {
  this.ct = ct;
 }

 public String getTid() {
  return tid;
 }

 public void setTid(String tid) {
  this.tid = tid;
 }

 public String getTn() {
  return tn;
 }

 public void setTn(String tn) {
  this.tn = tn;
 }

 public String getTl() {
  return tl;
 }

 public void setTl(String tl) {
  this.tl = tl;
 }

 public String getDd() {
  return dd;
 }

 public void setDd(String dd) {
  this.dd = dd;
 }

 public String getFtid() {
  return ftid;
 }

 public void setFtid(String ftid) {
  this.ftid = ftid;
 }

 public String getDoo() {
  return doo;
 }

 public void setDoo(String doo) {
  this.doo = doo;
 }

 public String getO() {
  return o;
 }

 public void setO(String o) {
  this.o = o;
 }

 public String getT() {
  return t;
 }

 public void setT(String t) {
  this.t = t;
 }

 public String getP() {
  return p;
 }

 public void setP(String p) {
  this.p = p;
 }

 public String getS() {
  return s;
 }

 public void setS(String s) {
  this.s = s;
 }

}
