/*
 * Settings screen for the notification tool, with an on/off switch and two checkboxes that pick
 * theme 1 or theme 2, all stored through PrefsManager. onCreate sets the controls from preferences
 * and dims the theme block while the tool is off. Turning the tool on starts BackService, or, if
 * it is already running, sends event 2 and shows the home notification after a short delay.
 * Turning it off sends event 3. A theme click stores the theme and sends event 23, but only while
 * the tool is enabled.
 */
package com.dormero.cleaner.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.Switch;

import butterknife.BindView;
import butterknife.OnClick;

import com.dormero.cleaner.analytics.EventTracker;
import com.dormero.cleaner.datacenter.DataCenter;
import com.dormero.cleaner.manager.NotificationHelper;
import com.dormero.cleaner.service.BackService;
import com.dormero.cleaner.util.PrefsManager;
import com.rushos.booster.R;

public class NotificationThemeActivity extends BaseActivity {
    @BindView(R.id.ec)
    Switch mSwitch;
    @BindView(R.id.ef)
    CheckBox mBlackSwitch;
    @BindView(R.id.eh)
    CheckBox mWhiteSwitch;
    @BindView(R.id.ed)
    LinearLayout mThemeLayout;

    public static void start(Context context) {
        Intent starter = new Intent(context, NotificationThemeActivity.class);
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ab);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);

        }
        refreshThemeChecks();
        mSwitch.setChecked(PrefsManager.getInstance(this).isNotificationToolEnabled());
        // Full opacity while the tool is on and half while it is off, matching onClick, which
        // ignores theme taps in the off state.
        mThemeLayout.setAlpha(PrefsManager.getInstance(this).isNotificationToolEnabled()?1f:0.5f);
    }

    /**
     * Theme 1 checks mBlackSwitch and theme 2 checks mWhiteSwitch. Any other value leaves both
     * boxes as the layout set them.
     */
    private void refreshThemeChecks() {
        switch (PrefsManager.getInstance(this).getNotificationTheme()){
            case 1:
                mBlackSwitch.setChecked(true);
                mWhiteSwitch.setChecked(false);
                break;
            case 2:
                mBlackSwitch.setChecked(false);
                mWhiteSwitch.setChecked(true);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        EventTracker.getInstance(this).trackViewOpen("NitificationThemeView");
    }

    @OnClick({R.id.eb, R.id.ee, R.id.eg})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.eb:
                // The stored flag decides the new state, not the switch's own state: both the
                // switch and the preference are set to its inverse.
                boolean enable = PrefsManager.getInstance(this).isNotificationToolEnabled();
                mSwitch.setChecked(!enable);
                PrefsManager.getInstance(this).setNotificationToolEnabled(!enable);
                if (PrefsManager.getInstance(this).isNotificationToolEnabled()) {
                    // Example: when enabling with BackService stopped, the service is launched and
                    // no event is sent; when it is already running, the notification is refreshed
                    // instead.
                    if (!BackService.isServiceRunning(this)) {
                        BackService.launch(this);
                    } else {
                        // What 0, 500 ms; handleMessage ignores the message fields and always
                        // shows the home notification.
                        handler.sendEmptyMessageDelayed(0,500);
                        DataCenter.sendEvent(2, 0, null);
                    }
                } else {
                    DataCenter.sendEvent(3, 0, null);
                }
                EventTracker.getInstance(this).trackNotificationToggle(PrefsManager.getInstance(this).isNotificationToolEnabled());
                mThemeLayout.setAlpha(PrefsManager.getInstance(this).isNotificationToolEnabled()?1f:0.5f);
                break;
            case R.id.ee:
                // Theme choices only take effect while the tool is enabled; otherwise the tap
                // changes nothing.
                if(PrefsManager.getInstance(this).isNotificationToolEnabled()) {
                    PrefsManager.getInstance(this).setNotificationTheme(1);
                    refreshThemeChecks();
                    DataCenter.sendEvent(23, 0, null);
                    EventTracker.getInstance(this).trackThemeSet("black");
                }
                break;
            case R.id.eg:
                if(PrefsManager.getInstance(this).isNotificationToolEnabled()) {
                    PrefsManager.getInstance(this).setNotificationTheme(2);
                    refreshThemeChecks();
                    DataCenter.sendEvent(23, 0, null);
                    // The theme-2 choice is reported under this label as written.
                    EventTracker.getInstance(this).trackThemeSet("while");
                }
                break;
            default:
                break;
        }
    }

    /**
     * Created during activity construction on the main thread, so it posts to the main looper and
     * can touch the notification helper from there.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            NotificationHelper.getInstance(NotificationThemeActivity.this).showHomeNotification();
        }
    };
}
