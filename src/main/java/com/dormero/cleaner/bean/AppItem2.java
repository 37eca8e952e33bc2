/*
 * One app entry for a list: icon, name, package, type, size, modification time and count, checked
 * by default.
 */
package com.dormero.cleaner.bean;

import android.graphics.drawable.Drawable;

public class AppItem2 {
  public boolean checked = true;
  public Drawable icon;
  public String name;
  public String packageName;
  public int type;
  public long size;
  public long lastModified;
  public int count;
}
