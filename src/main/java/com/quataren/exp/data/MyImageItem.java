/*
 * One image entry: id, thumbnail path, image path and a selection flag that starts false.
 */
package com.quataren.exp.data;

import java.io.Serializable;

public class MyImageItem implements Serializable {
  public String imageId;
  public String thumbnailPath;
  public String imagePath;
  public boolean isSelected = false;
}
