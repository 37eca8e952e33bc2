/*
 * A JunkGroup that adds only an app icon and package name.
 */
package com.dormero.cleaner.bean;

import android.graphics.drawable.Drawable;

public class AppSimpleInfo extends JunkGroup {
  public Drawable icon;
  public String pkgName;
}
