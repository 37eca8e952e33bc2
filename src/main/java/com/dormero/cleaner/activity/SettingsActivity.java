/*
 * Settings screen that copies stored preferences into its rows and writes changes back when rows
 * are tapped. onCreate registers the activity with DataCenter and fills in the CPU temperature
 * checkboxes, the notification switch, a summary line and the language label from PrefsManager;
 * onDestroy unregisters it, and an event of type 18 closes the screen. A single ButterKnife click
 * handler routes each bound row by id: some open other screens, a dialog or a web page, and others
 * flip a preference, update the matching control and report the change to EventTracker. Changing
 * the CPU temperature unit also broadcasts a "notification_alarm" intent.
 */
package com.dormero.cleaner.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.dormero.cleaner.analytics.EventTracker;
import com.dormero.cleaner.datacenter.DataCenter;
import com.dormero.cleaner.datacenter.DataCenterListener;
import com.dormero.cleaner.fragment.CreatShortDialog;
import com.dormero.cleaner.manager.NotificationHelper;
import com.dormero.cleaner.util.DisplayUtils;
import com.dormero.cleaner.util.PrefsManager;
import com.rushos.booster.R;

import me.everything.android.ui.overscroll.OverScrollDecoratorHelper;

public class SettingsActivity extends BaseActivity implements DataCenterListener {
    private Switch swipeSwitch = null;

    @BindView(R.id.ff)
    TextView mLanguageText;

    @BindView(R.id.fc)
    View swipePref;

    @BindView(R.id.fi)
    View ignoreListPref;

    @BindView(R.id.fa)
    View receiveNotificationsPref;

    @BindView(R.id.fg)
    View cpuTempUnitCelsiusPref;

    @BindView(R.id.fh)
    View cpuTempUnitFahrenheitPref;


    @BindView(R.id.eb)
    View notificationToolPref;

    /**
     * Builds an explicit intent for this screen and starts it from the given context.
     */
    public static void open(Context context) {
        Intent intent = new Intent(context, SettingsActivity.class);
        context.startActivity(intent);
    }

    /**
     * Every message it handles, whatever its what value, asks NotificationHelper to show the home
     * notification again.
     */
    @SuppressLint("HandlerLeak")
    Handler refreshHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            NotificationHelper.getInstance(SettingsActivity.this).showHomeNotification();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration here is paired with unregister in onDestroy, so onEvent is delivered only
        // while the activity exists.
        DataCenter.register(this);
        setContentView(R.layout.ac);
        OverScrollDecoratorHelper.setUpOverScroll((ScrollView) findViewById(R.id.df));
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        swipeSwitch = (Switch) swipePref.findViewById(R.id.hz);

        // CPU temperature unit: 0 is Celsius, anything else Fahrenheit
        if (PrefsManager.getInstance(this).getCpuTempType() == 0) {
            // The two checkboxes are always set as a pair, one checked and one unchecked, so they
            // behave like radio buttons.
            CheckBox cpu_temp_unit_celsius_checkbox = (CheckBox) cpuTempUnitCelsiusPref.findViewById(android.R.id.checkbox);
            cpu_temp_unit_celsius_checkbox.setChecked(true);
            CheckBox cpu_temp_unit_fahrenheit_checkbox = (CheckBox) cpuTempUnitFahrenheitPref.findViewById(android.R.id.checkbox);
            cpu_temp_unit_fahrenheit_checkbox.setChecked(false);
        } else {
            CheckBox cpu_temp_unit_celsius_checkbox = (CheckBox) cpuTempUnitCelsiusPref.findViewById(android.R.id.checkbox);
            cpu_temp_unit_celsius_checkbox.setChecked(false);
            CheckBox cpu_temp_unit_fahrenheit_checkbox = (CheckBox) cpuTempUnitFahrenheitPref.findViewById(android.R.id.checkbox);
            cpu_temp_unit_fahrenheit_checkbox.setChecked(true);
        }

        View notification_gesture_pref_title = findViewById(R.id.fl);
        TextView summary = (TextView) notification_gesture_pref_title.findViewById(R.id.et);
        // Fills the summary of the fl row by formatting the DisplayUtils value into string w.
        summary.setText(getString(R.string.w, DisplayUtils.getSummaryValue(this)));

        Switch receiveNotifications = (Switch) findViewById(R.id.fb);
        receiveNotifications.setChecked(PrefsManager.getInstance(this).isReceiveNotifications());

        String[] languageValues = getResources().getStringArray(R.array.b);
        String currentLanguage = PrefsManager.getInstance(this).getLanguage();
        // If no stored value matches, the index stays 0, so an unknown language shows the first
        // label.
        int index = 0;
        for (int i = 0; i < languageValues.length; i++) {
            if (currentLanguage.equals(languageValues[i])) {
                index = i;
                break;
            }
        }
        // The label array is read by the index found in the value array, so the two arrays must
        // list languages in the same order.
        String[] languages = getResources().getStringArray(R.array.a);
        mLanguageText.setText(languages[index]);
    }

    @Override
    protected void onStart() {
        super.onStart();
        EventTracker.getInstance(this).trackViewOpen("Settings");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home button enabled in onCreate arrives here as android.R.id.home and closes the
        // screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Only ids listed here reach the switch; fl and fc are listed but have no case, so taps on
     * them fall through to default.
     */
    @OnClick({R.id.fk, R.id.fj, R.id.fa, R.id.fg, R.id.fh, R.id.fd, R.id.fi, R.id.eb, R.id.fl, R.id.fe, R.id.fc})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.fe://language
                LanguageActivity.start(this);
                EventTracker.getInstance(this).trackButtonClick("BtnSetLanguage");
                break;
            case R.id.fk:
                EventTracker.getInstance(this).trackButtonClick("BtnAboutTermOfService");
                // The catch keeps the screen open and only logs if no app can open the page.
                try {
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse("http://vendor.example/terms-of-service.html"));
                    startActivity(i);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.fj:
                EventTracker.getInstance(this).trackButtonClick("BtnAboutPrivacyPolicy");
                try {
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse("http://" + "vendor.example" + "/privacypolicy.html"));
                    startActivity(i);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.fi:
                IgnoreListActivity.start(this);
                break;
            case R.id.fa:
                // Flips the stored flag, then sets the switch inside the tapped row to the same
                // new value.
                boolean beforeReceive = PrefsManager.getInstance(this).isReceiveNotifications();
                PrefsManager.getInstance(this).setReceiveNotifications(!beforeReceive);
                Switch receiveNotifications = (Switch) view.findViewById(R.id.fb);
                receiveNotifications.setChecked(!beforeReceive);
                // Reads the flag back after saving it, so the event records the new value.
                EventTracker.getInstance(this).trackNotificationReceive(PrefsManager.getInstance(this).isReceiveNotifications());
                break;
            case R.id.fd:
                EventTracker.getInstance(this).trackButtonClick("BtnSetCreatShort");
                CreatShortDialog dialog = CreatShortDialog.newInstance();
                dialog.show(getSupportFragmentManager(), "CreatDialog");
                break;

            case R.id.eb:
                NotificationThemeActivity.start(this);
                break;
            case R.id.fg: {
                int type = PrefsManager.getInstance(this).getCpuTempType();
                // Acts only when Celsius is not already selected, so tapping the checked row
                // neither saves nor broadcasts; a stored value other than 0 or 1 lets either row
                // switch.
                if (type != 0) {
                    CheckBox cpu_temp_unit_celsius_checkbox = (CheckBox) cpuTempUnitCelsiusPref.findViewById(android.R.id.checkbox);
                    cpu_temp_unit_celsius_checkbox.setChecked(true);
                    CheckBox cpu_temp_unit_fahrenheit_checkbox = (CheckBox) cpuTempUnitFahrenheitPref.findViewById(android.R.id.checkbox);
                    cpu_temp_unit_fahrenheit_checkbox.setChecked(false);

                    PrefsManager.getInstance(this).setCpuTempType(0);
                    EventTracker.getInstance(this).trackCpuTempCelsius();

                    // The broadcast is sent after the new unit is saved, so a receiver reading the
                    // preference sees the change.
                    sendBroadcast(new Intent("notification_alarm"));
                }
                break;
            }
            case R.id.fh: {
                int type = PrefsManager.getInstance(this).getCpuTempType();
                // Acts only when Fahrenheit is not already stored, mirroring the Celsius case with
                // value 1.
                if (type != 1) {
                    CheckBox cpu_temp_unit_celsius_checkbox = (CheckBox) cpuTempUnitCelsiusPref.findViewById(android.R.id.checkbox);
                    cpu_temp_unit_celsius_checkbox.setChecked(false);
                    CheckBox cpu_temp_unit_fahrenheit_checkbox = (CheckBox) cpuTempUnitFahrenheitPref.findViewById(android.R.id.checkbox);
                    cpu_temp_unit_fahrenheit_checkbox.setChecked(true);

                    PrefsManager.getInstance(this).setCpuTempType(1);
                    EventTracker.getInstance(this).trackCpuTempFahrenheit();
                    sendBroadcast(new Intent("notification_alarm"));
                }
                break;
            }
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        DataCenter.unregister(this);
    }

    @Override
    public void onEvent(int type, long arg, Object obj) {
        // Only event type 18 is handled; every other type is ignored.
        switch (type) {
            case 18:
                finish();
                break;
        }
    }
}
