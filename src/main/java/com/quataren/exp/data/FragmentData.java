/*
 * Keeps one id in a static field shared by the whole process; setAllFragment stores it and ignores
 * its context argument.
 */
package com.quataren.exp.data;

import android.content.Context;

import java.io.Serializable;

public class FragmentData implements Serializable {
  private static final long serialVersionUID = 1L;
  public static int mId;

  public static void setAllFragment(Context c, int id) {
    mId = id;
  }
}
