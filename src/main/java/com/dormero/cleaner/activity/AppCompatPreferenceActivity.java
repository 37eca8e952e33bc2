package com.dormero.cleaner.activity;

import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.support.v7.app.b;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Forwards content-view, menu inflater and lifecycle calls to the object from getDelegate.
 */
public abstract class AppCompatPreferenceActivity extends PreferenceActivity {
    private b delegate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // These two delegate calls run before super.onCreate, while the other overrides call super
        // first. Keep that order.
        getDelegate().h();
        getDelegate().a(savedInstanceState);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        getDelegate().b(savedInstanceState);
    }

    @Override
    public MenuInflater getMenuInflater() {
        return getDelegate().b();
    }

    @Override
    public void setContentView(int layoutResID) {
        getDelegate().b(layoutResID);
    }

    @Override
    public void setContentView(View view) {
        getDelegate().a(view);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        getDelegate().a(view, params);
    }

    @Override
    public void addContentView(View view, ViewGroup.LayoutParams params) {
        getDelegate().b(view, params);
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        getDelegate().e();
    }

    @Override
    protected void onTitleChanged(CharSequence title, int color) {
        super.onTitleChanged(title, color);
        getDelegate().a(title);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        getDelegate().a(newConfig);
    }

    @Override
    protected void onStop() {
        super.onStop();
        getDelegate().d();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        getDelegate().g();
    }

    /**
     * Created lazily on first use, which is normally onCreate, and kept for the activity's
     * lifetime.
     */
    private b getDelegate() {
        if (delegate == null) {
            delegate = b.a(this, null);
        }
        return delegate;
    }

}
