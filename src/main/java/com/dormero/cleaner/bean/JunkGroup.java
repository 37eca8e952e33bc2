/*
 * Base for a titled set of path records with a total size, checked by default.
 */
package com.dormero.cleaner.bean;

import java.util.ArrayList;

public abstract class JunkGroup {
    public String title;
    public ArrayList<BasePathInfo> children = new ArrayList<>();
    public long size;
    public boolean checked = true;
}
