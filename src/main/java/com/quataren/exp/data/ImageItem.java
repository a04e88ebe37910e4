/*
 * Describes one image entry by id, thumbnail path and source path, plus a selection flag that
 * starts false.
 */
package com.quataren.exp.data;

import java.io.Serializable;

public class ImageItem implements Serializable {
  private static final long serialVersionUID = -7188270558443739436L;
  public String imageId;
  public String thumbnailPath;
  public String sourcePath;
  public boolean isSelected = false;
}
