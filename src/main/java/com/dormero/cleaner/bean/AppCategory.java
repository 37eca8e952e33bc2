/*
 * Groups AppItem2 entries under a title and type, with a separate count field.
 */
package com.dormero.cleaner.bean;

import java.util.ArrayList;

public class AppCategory {
  public String title;
  public int type = 0;
  public ArrayList<AppItem2> items = new ArrayList<>();
  public int count = 0;
}
