/*
 * A JunkGroup that also carries an app's label, icon and package name.
 */
package com.dormero.cleaner.bean;

import android.graphics.drawable.Drawable;

public class AppInfo extends JunkGroup {

  public String label;
  public Drawable icon;
  public String pkgName;
}
