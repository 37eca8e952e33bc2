/*
 * Reuses the ignore-list screen to add apps. Its rows are the installed, non-system apps other
 * than this one that are not ignored yet, and ticking a row inserts the app into the store instead
 * of deleting it.
 */
package com.dormero.cleaner.activity;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;

import com.dormero.cleaner.bean.IgnoreItem;
import com.dormero.cleaner.manager.ProcessCleaner;
import com.rushos.booster.R;

import java.util.ArrayList;

/**
 * Installed apps that are not ignored yet. Ticking a row puts the app on the ignore list.
 */
public class IgnoreListAddActivity extends IgnoreListActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The add button is hidden, since this screen is itself the add screen.
        findViewById(R.id.ignore_add).setVisibility(View.GONE);
    }

    @Override
    protected ArrayList<IgnoreItem> loadItems() {
        ArrayList<IgnoreItem> ignored = IgnoreItem.queryAll(this);
        ArrayList<IgnoreItem> items = new ArrayList<>();
        PackageManager pm = getPackageManager();
        for (ApplicationInfo info : pm.getInstalledApplications(0)) {
            // System apps that were never updated are left out, as in NotificationSetActivity.
            boolean system = (info.flags & ApplicationInfo.FLAG_SYSTEM) != 0
                    && (info.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) == 0;
            // This app itself is never offered, and neither is any package already on the ignore
            // list.
            if (!system && !info.packageName.equals(getPackageName())
                    && !ProcessCleaner.containsPackage(ignored, info.packageName)) {
                items.add(fill(new IgnoreItem(), pm, info));
            }
        }
        return items;
    }

    @Override
    protected void store(ArrayList<IgnoreItem> items) {
        // toggleItem calls this with a single item, and the row then leaves this list.
        IgnoreItem.insertAll(this, items);
    }
}
