/*
 * Holds one comment on a feed: its id, author uri, nickname, head path, certification status,
 * text, time, the id and nickname it answers, and a list of love entries. It is pure state with
 * getters and setters. GreenStoneCircleFeedBean builds these from JSON and writes them back, but
 * it carries only the id, uri, nickname, content, time, destination and destination nickname, so
 * headPath, certifiStatus and loveList don't survive that round trip.
 */
package com.quataren.exp.data;

import java.io.Serializable;
import java.util.ArrayList;

public class GreenStoneCircleCommentBean implements Serializable {
  /**
   * Boxed Long, so it may be null, but a comment parsed by GreenStoneCircleFeedBean gets 0 when
   * its id key is missing, since optLong returns 0 for an absent key.
   */
  private Long commentId;
  private String uri;
  private String nickName;
  private String content;
  private long time;
  /**
   * Also boxed; parsing likewise gives 0, not null, when the key is absent.
   */
  private Long destination;
  private String destinationNickName;
  private ArrayList<GreenStoneCircleFeedLoveBean> loveList;
  private String headPath;
  private int certifiStatus;

  public Long getCommentId() {
    return commentId;
  }

  public void setCommentId(Long commentId) {
    this.commentId = commentId;
  }

  public String getUri() {
    return uri;
  }

  public void setUri(String uri) {
    this.uri = uri;
  }

  public String getNickName() {
    return nickName;
  }

  public void setNickName(String nickName) {
    this.nickName = nickName;
  }

  public String getContent() {
    return content;
  }

  public void setContent(String content) {
    this.content = content;
  }

  public long getTime() {
    return time;
  }

  public void setTime(long time) {
    this.time = time;
  }

  public Long getDestination() {
    return destination;
  }

  public void setDestination(Long destination) {
    this.destination = destination;
  }

  public String getDestinationNickName() {
    return destinationNickName;
  }

  public void setDestinationNickName(String destinationNickName) {
    this.destinationNickName = destinationNickName;
  }

  public ArrayList<GreenStoneCircleFeedLoveBean> getLoveList() {
    return loveList;
  }

  public void setLoveList(ArrayList<GreenStoneCircleFeedLoveBean> loveList) {
    this.loveList = loveList;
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
    return "GreenStoneCircleCommentBean [commentId=" + commentId + ", uri=" + uri + ", nickName=" + nickName
        + ", content=" + content + ", time=" + time + ", destination=" + destination + ", destinationNickName="
        + destinationNickName + ", loveList=" + loveList + ", headPath=" + headPath + ", certifiStatus="
        + certifiStatus + "]";
  }

}
