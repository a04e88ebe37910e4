/*
 * Holds the values of one grid cell exactly as given to the constructor; there are only getters,
 * so a cell never changes after it is made.
 */
package com.quataren.exp.data;

/**
 * One cell of the picture grid of a feed being written: type 0 a picked file (path), 1 the add
 * button and 2 the minus button (resid, a drawable).
 */
public class WriteFeedPictureBean {
  private int type;
  private String path;
  private int resid;

  public WriteFeedPictureBean(int type, String path, int resid) {
    this.type = type;
    this.path = path;
    this.resid = resid;
  }

  public int getType() {
    return type;
  }

  public String getPath() {
    return path;
  }

  public int getResid() {
    return resid;
  }
}
