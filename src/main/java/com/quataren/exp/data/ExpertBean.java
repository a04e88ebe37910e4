/*
 * Holds one expert's profile as plain mutable state: a numeric uid, type and certification status,
 * text fields for grade, name, company, introduction and head image path, and two float fees. Each
 * field is read and written only through its getter and setter, with no checks, so unset numbers
 * stay 0 and unset strings stay null. toString prints all ten fields on one line for logging.
 */
package com.quataren.exp.data;

public class ExpertBean {
  private int uid;
  private String grade;
  private String name;
  private String company;
  private String indtroduction;
  /**
   * Both fees are floats, so amounts are binary approximations, and an expert whose fee was never
   * set reports 0.0.
   */
  private float text_fee;
  private float phone_fee;
  private String headPath;
  private int type;
  private int certifiStatus; // 认证状态

  public int getType() {
    return type;
  }

  public void setType(int type) {
    this.type = type;
  }

  public int getUid() {
    return uid;
  }

  public void setUid(int uid) {
    this.uid = uid;
  }

  public String getGrade() {
    return grade;
  }

  public void setGrade(String grade) {
    this.grade = grade;
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public String getCompany() {
    return company;
  }

  public void setCompany(String company) {
    this.company = company;
  }

  public String getIndtroduction() {
    return indtroduction;
  }

  public void setIndtroduction(String indtroduction) {
    this.indtroduction = indtroduction;
  }

  public float getText_fee() {
    return text_fee;
  }

  public void setText_fee(float text_fee) {
    this.text_fee = text_fee;
  }

  public float getPhone_fee() {
    return phone_fee;
  }

  public void setPhone_fee(float phone_fee) {
    this.phone_fee = phone_fee;
  }

  public String getHeadPath() {
    return headPath;
  }

  public void setHeadPath(String headPath) {
    this.headPath = headPath;
  }

  public int getCertifiStatus() {
    return certifiStatus;
  }

  public void setCertifiStatus(int certifiStatus) {
    this.certifiStatus = certifiStatus;
  }

  @Override
  public String toString() {
    // Prints every field, with type placed before headPath, under the label ExpertsItem2.
    return "ExpertsItem2 [uid=" + uid + ", grade=" + grade + ", name=" + name + ", company=" + company + ", indtroduction="
        + indtroduction + ", text_fee=" + text_fee + ", phone_fee=" + phone_fee + ", type=" + type
        + ", headPath=" + headPath + ", certifiStatus=" + certifiStatus + "]";
  }
}
