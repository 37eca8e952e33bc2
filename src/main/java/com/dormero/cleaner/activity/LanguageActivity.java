/*
 * Shows a vertical list filled by LanguageAdapter, with over-scroll effects, and closes itself on
 * up or when DataCenter sends event 18. It registers with DataCenter in onCreate before the layout
 * is set and unregisters in onDestroy, so events reach it for as long as it exists.
 */
package com.dormero.cleaner.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;

import butterknife.BindView;

import com.dormero.cleaner.adapter.LanguageAdapter;
import com.dormero.cleaner.analytics.EventTracker;
import com.dormero.cleaner.datacenter.DataCenter;
import com.dormero.cleaner.datacenter.DataCenterListener;
import com.rushos.booster.R;

import me.everything.android.ui.overscroll.OverScrollDecoratorHelper;

public class LanguageActivity extends BaseActivity implements DataCenterListener {

    @BindView(R.id.e9)
    RecyclerView mRecyclerView;
    private LanguageAdapter mAdapter = null;

    public static void start(Context context) {
        Intent intent = new Intent(context, LanguageActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before any views exist; onEvent only calls finish, so it needs none.
        DataCenter.register(this);
        setContentView(R.layout.bh);

        ActionBar bar = getSupportActionBar();
        if (bar != null) {
            bar.setHomeButtonEnabled(true);
            bar.setDisplayHomeAsUpEnabled(true);
        }

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(layoutManager);
        // Fixed size lets RecyclerView skip measuring itself again when items change.
        mRecyclerView.setHasFixedSize(true);
        // Adds over-scroll bounce to the list; 0 selects that helper's vertical orientation.
        OverScrollDecoratorHelper.setUpOverScroll(mRecyclerView, 0);

        mAdapter = new LanguageAdapter(LanguageActivity.this);
        mRecyclerView.setAdapter(mAdapter);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        boolean handled = true;
        // Up closes the screen; other items go to the base class.
        if (menuItem.getItemId() == android.R.id.home) {
            LanguageActivity.this.finish();
        } else {
            handled = super.onOptionsItemSelected(menuItem);
        }
        return handled;
    }

    @Override
    protected void onStart() {
        super.onStart();

        EventTracker.getInstance(this).trackViewOpen("LanguageSet");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        DataCenter.unregister(this);
    }

    @Override
    public void onEvent(int event, long arg, Object data) {
        switch (event) {
            // Event 18 closes the screen; all other events are ignored.
            case 18:
                LanguageActivity.this.finish();
                break;
            default:
                break;
        }
    }

}
