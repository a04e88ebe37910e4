/*
 * Holds one process-wide map and one edit flag in static fields, so every caller shares them and
 * serialization does not carry them.
 */
package com.quataren.exp.data;

import java.io.Serializable;
import java.util.HashMap;

public class FeeNameMap implements Serializable {

  private static final long serialVersionUID = 1L;
  public static HashMap<String, Object> hashMap0 = new HashMap<String, Object>();
  public static boolean Is_Edit = false;

}
