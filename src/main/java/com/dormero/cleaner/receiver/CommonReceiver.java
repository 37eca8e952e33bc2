/*
 * Forwards alarm broadcasts to CommonService as start requests. The generic alarm action carries
 * its real target in the "action" extra, while the ten-minute, twelve-hour and CPU-temperature
 * alarms pass their own action string through unchanged. Any other action is dropped, and
 * exceptions are caught and printed so one bad broadcast cannot crash the receiver.
 */
package com.dormero.cleaner.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.dormero.cleaner.service.CommonService;

public class CommonReceiver extends BroadcastReceiver {

    public static String alarmAction = "com.dormero.cleaner.ACTION_ALARM";

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            String action = intent.getAction();
            Log.i("CommonReceiver", "intent=" + intent);
            if (alarmAction.equals(action)) {
                // A missing extra forwards null, which matches none of CommonService's branches,
                // so nothing runs.
                CommonService.sendAction(context, intent.getStringExtra("action"));
            } else if (CommonService.ACTION_TEN_MINUTES_ALARM.equals(action)) {
                CommonService.sendAction(context, action);
            } else if (CommonService.ACTION_12HOUR_ALARM.equals(action)) {
                CommonService.sendAction(context, action);
            }else if ("com.dormero.cleaner.ACTION_CPU_TEMP_CHECK".equals(action)) {
                CommonService.sendAction(context, action);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
