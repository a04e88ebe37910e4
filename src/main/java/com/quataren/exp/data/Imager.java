/*
 * Keeps three strings, a portrait, a grade and a type, in one private SharedPreferences file named
 * by the PORTRAIT constant, each under its own key. Each save opens the file, writes one key and
 * applies the change; each get reads one key and returns null if it was never saved. The saves use
 * apply, which updates the in-memory values at once and writes to disk in the background, so a get
 * right after a save already sees the new value.
 */
package com.quataren.exp.data;

import android.content.Context;
import android.content.SharedPreferences;

public class Imager {
  /**
   * Names the preferences file, not a key; the three constants below are the keys inside it.
   */
  private static final String PORTRAIT = "imageName";
  private static final String IMAGERPORTRAIT = "imagePortrait";
  private static final String IMAGERGRADE = "imageGrade";
  private static final String IMAGERTYPE = "imageType";

  public static void saveImagePortrait(Context context, String portrait) {
    SharedPreferences sharedPreferences = context.getSharedPreferences(PORTRAIT, Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = sharedPreferences.edit();
    editor.putString(IMAGERPORTRAIT, portrait);
    editor.apply();
  }

  public static void saveImageGrade(Context context, String grade) {
    SharedPreferences sharedPreferences = context.getSharedPreferences(PORTRAIT, Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = sharedPreferences.edit();
    editor.putString(IMAGERGRADE, grade);
    editor.apply();
  }

  public static void saveImageType(Context context, String type) {
    SharedPreferences sharedPreferences = context.getSharedPreferences(PORTRAIT, Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = sharedPreferences.edit();
    editor.putString(IMAGERTYPE, type);
    editor.apply();
  }

  public static String getImageType(Context context) {
    String stype = null;
    SharedPreferences sharedPreferences = context.getSharedPreferences(PORTRAIT, Context.MODE_PRIVATE);
    stype = sharedPreferences.getString(IMAGERTYPE, null);
    return stype;
  }


  public static String getImagePortrait(Context context) {
    String portrait = null;
    SharedPreferences sharedPreferences = context.getSharedPreferences(PORTRAIT, Context.MODE_PRIVATE);
    portrait = sharedPreferences.getString(IMAGERPORTRAIT, null);
    return portrait;
  }

  public static String getImageGrade(Context context) {
    String grade = null;
    SharedPreferences sharedPreferences = context.getSharedPreferences(PORTRAIT, Context.MODE_PRIVATE);
    grade = sharedPreferences.getString(IMAGERGRADE, null);
    return grade;
  }

}
