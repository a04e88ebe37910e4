/*
 * Groups images under a bucket name; count starts at 0 and is set separately from imageList.
 */
package com.quataren.exp.data;

import java.util.List;

public class MyImageBucket {
  public int count = 0;
  public String bucketName;
  public List<MyImageItem> imageList;
}
