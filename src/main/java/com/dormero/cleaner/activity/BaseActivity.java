/*
 * Common base for the app's activities. It paints the content area white, colours the status bar,
 * binds ButterKnife views whenever a layout is set, and wraps the context with the saved language.
 * The toolbar's home button closes the screen. Permission results pass through onPermissionResult,
 * which subclasses can override.
 */
package com.dormero.cleaner.activity;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.Window;

import butterknife.ButterKnife;

import com.dormero.cleaner.datacenter.MyContextWrapper;
import com.dormero.cleaner.util.PrefsManager;
import com.rushos.booster.R;

public class BaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().findViewById(android.R.id.content).setBackgroundColor(Color.WHITE);

        //设置状态栏颜色
        setStatusBarColor(getResources().getColor(R.color.cm));

    }

    public void setStatusBarColor(int color) {
        // The status bar colour can only be set from Lollipop on; on earlier versions the theme
        // colour stays and the call does nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.setStatusBarColor(color);
        }
    }

    public void setToolbar(Toolbar toolbar) {
        setSupportActionBar(toolbar);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // A subclass that overrides onPermissionResult without calling super stops the default
        // handling, including delivery to fragments.
        onPermissionResult(requestCode, permissions, grantResults);
    }

    /**
     * Permission results reach subclasses here; the ones they do not handle go on to the
     * fragments.
     */
    public void onPermissionResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Binding right after the layout is set means annotated fields in subclasses are valid
        // only after setContentView returns.
        ButterKnife.bind(this);
    }

    @Override
    protected void attachBaseContext(Context base) {
        // Every activity resolves its resources with the language stored in preferences, so a
        // language change applies to activities created afterwards.
        super.attachBaseContext(MyContextWrapper.wrap(base, PrefsManager.getInstance(this).getLanguage()));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = false;
        switch (item.getItemId()) {
            // Home/up in the toolbar finishes the activity rather than navigating to a parent.
            case android.R.id.home:
                finish();
                ret = true;
                break;
            default:
                ret = super.onOptionsItemSelected(item);
        }
        return ret;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        try {
            System.gc();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
