/*
 * Shows the stored ignore list as ticked rows; unticking a row removes it, and a button opens the
 * add screen. onResume reloads the rows every time, so changes made on the add screen show on
 * return. loadItems, store and the static fill are what IgnoreListAddActivity overrides or reuses:
 * it swaps the source of rows and turns removal into insertion, while toggleItem stays shared.
 */
package com.dormero.cleaner.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;

import com.dormero.cleaner.adapter.IgnoreListAdapter;
import com.dormero.cleaner.bean.IgnoreItem;
import com.rushos.booster.R;

import java.util.ArrayList;

/**
 * The apps that boosts leave alone. Unticking a row takes the app off the list.
 */
public class IgnoreListActivity extends BaseActivity {

    protected IgnoreListAdapter adapter;

    public static void start(Context context) {
        context.startActivity(new Intent(context, IgnoreListActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ignore_list);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        RecyclerView list = (RecyclerView) findViewById(R.id.ignore_list);
        list.setLayoutManager(new LinearLayoutManager(this));
        adapter = new IgnoreListAdapter(this);
        list.setAdapter(adapter);
        findViewById(R.id.ignore_add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(IgnoreListActivity.this, IgnoreListAddActivity.class));
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading here rather than in onCreate makes apps added on IgnoreListAddActivity appear
        // when that screen finishes.
        adapter.setItems(loadItems());
    }

    protected ArrayList<IgnoreItem> loadItems() {
        ArrayList<IgnoreItem> items = IgnoreItem.queryAll(this);
        PackageManager pm = getPackageManager();
        for (IgnoreItem item : items) {
            try {
                fill(item, pm, pm.getApplicationInfo(item.pkgName, 0));
            } catch (PackageManager.NameNotFoundException e) {
                // An app that is no longer installed keeps its row, showing its package name and
                // the default icon.
                item.label = item.pkgName;
                item.icon = pm.getDefaultActivityIcon();
            }
            // Every stored row starts ticked, since being on this list is what a tick means here.
            item.selected = true;
        }
        return items;
    }

    static IgnoreItem fill(IgnoreItem item, PackageManager pm, ApplicationInfo info) {
        item.pkgName = info.packageName;
        item.label = info.loadLabel(pm).toString();
        item.icon = info.loadIcon(pm);
        return item;
    }

    public void toggleItem(CheckBox box, int position) {
        // A negative position, such as RecyclerView's NO_POSITION for a row that is already
        // leaving, is ignored.
        if (position < 0) {
            return;
        }
        ArrayList<IgnoreItem> one = new ArrayList<>();
        // The item is read before removeItem, which shifts the positions of the later rows.
        one.add(adapter.getItem(position));
        store(one);
        adapter.removeItem(position);
    }

    protected void store(ArrayList<IgnoreItem> items) {
        IgnoreItem.deleteAll(this, items);
    }
}
