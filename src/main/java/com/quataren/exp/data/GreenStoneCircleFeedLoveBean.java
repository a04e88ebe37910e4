/*
 * Serializable bean for one person who liked a feed, holding nickname, uri, avatar path and
 * certification status set through setters.
 */
package com.quataren.exp.data;

import java.io.Serializable;

/**
 * One person who liked a circle feed (an entry of the feed's rl list).
 */
public class GreenStoneCircleFeedLoveBean implements Serializable {
  private String nickName;
  private String uri;
  private String headPath;
  /**
   * An int that stays 0 until set.
   */
  private int certifiStatus;

  public String getNickName() {
    return nickName;
  }

  public void setNickName(String nickName) {
    this.nickName = nickName;
  }

  public String getUri() {
    return uri;
  }

  public void setUri(String uri) {
    this.uri = uri;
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
    return "GreenStoneCircleFeedLoveBean [nickName=" + nickName + ", uri=" + uri + "]";
  }
}
