/*
 * Holds one installed app's package name, icon and label, plus data for sorting and selection.
 * Both constructors load the icon and label immediately from the package manager, falling back to
 * defaults, and compareTo orders items by weight from highest to lowest.
 */
package com.dormero.cleaner.bean;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

import com.dormero.cleaner.App;

public class AppItem implements Comparable {
    public String packageName;
    public Drawable icon;
    public String label;
    public double weight;
    public double ratio;
    public int category;
    public boolean selected;
    public long cacheSize;

    @Override
    public int compareTo(Object another) {
        // The argument is cast, so comparing with anything other than an AppItem throws
        // ClassCastException.
        return compareWeight((AppItem) another);
    }

    public AppItem(String packageName, double weight, int category) {
        this.packageName = packageName;
        this.weight = weight;
        this.category = category;
        loadAppInfo(packageName);
    }

    public AppItem(String packageName) {
        this.packageName = packageName;
        loadAppInfo(packageName);
    }

    public int compareWeight(AppItem another) {
        // The arguments are swapped to sort in descending order: with weights 0.2 and 0.9, the 0.9
        // item comes first.
        return Double.compare(another.weight, this.weight);
    }

    private void loadAppInfo(String packageName) {
        PackageManager pm = App.getInstance().getPackageManager();
        try {
            PackageInfo pInfo = pm.getPackageInfo(packageName, PackageManager.GET_PERMISSIONS);
            icon = pInfo.applicationInfo.loadIcon(pm);
            label = pInfo.applicationInfo.loadLabel(pm).toString();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // If the lookup fails, icon stays null and falls back to the default activity icon, and an
        // empty or missing label falls back to the package name.
        if (null == icon) {
            icon = pm.getDefaultActivityIcon();
        }
        if (null == label || label.length() <= 0) {
            label = packageName;
        }
    }
}
