/*
 * One junk category of a given type holding JunkGroup entries, with size and count totals and a
 * selected count starting at zero.
 */
package com.dormero.cleaner.bean;

import java.util.ArrayList;

public class JunkCategory {

    public String name;
    public long size;
    public long count;
    public int type;
    public ArrayList<JunkGroup> groups;
    public int selectedCount;

    public JunkCategory(int type) {
        groups = new ArrayList<>();
        selectedCount = 0;
        this.type = type;
    }
}
