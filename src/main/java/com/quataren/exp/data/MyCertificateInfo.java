/*
 * Holds one certificate record: an int id, a name, a list of strings, a long timestamp and a
 * checked flag. The four-argument constructor sets everything but the flag, which starts false;
 * the no-argument constructor leaves every field at its default. The list is stored as passed, so
 * later changes made through the caller's reference show up here.
 */
package com.quataren.exp.data;

import java.util.List;

public class MyCertificateInfo {
  private int certificate_id;
  private String certificate_name;
  private List<String> certificate_object_list;
  private long timestamp;
  private boolean isChecked;

  public boolean isChecked() {
    return isChecked;
  }

  public void setChecked(boolean isChecked) {
    this.isChecked = isChecked;
  }

  public int getCertificate_id() {
    return certificate_id;
  }

  public void setCertificate_id(int certificate_id) {
    this.certificate_id = certificate_id;
  }

  public String getCertificate_name() {
    return certificate_name;
  }

  public void setCertificate_name(String certificate_name) {
    this.certificate_name = certificate_name;
  }

  public List<String> getCertificate_object_list() {
    return certificate_object_list;
  }

  public void setCertificate_object_list(List<String> certificate_object_list) {
    this.certificate_object_list = certificate_object_list;
  }

  public long getTimestamp() {
    return timestamp;
  }

  public void setTimestamp(long timestamp) {
    this.timestamp = timestamp;
  }

  public MyCertificateInfo() {}

  public MyCertificateInfo(int certificate_id, String certificate_name, List<String> certificate_object_list,
      long timestamp) {
    this.certificate_id = certificate_id;
    this.certificate_name = certificate_name;
    this.certificate_object_list = certificate_object_list;
    this.timestamp = timestamp;
  }

  @Override
  public String toString() {
    // Prints the four constructor fields under the label CertListInfo; isChecked is not printed.
    return "CertListInfo [certificate_id=" + certificate_id + ", certificate_name=" + certificate_name
        + ", certificate_object_list=" + certificate_object_list + ", timestamp=" + timestamp + "]";
  }

}
