/*
 * Turns system broadcasts into app work: boot starts BackService, and connectivity changes and
 * package add, remove or change become CommonService actions carrying the package name. Package
 * events are filtered first, so component-level changes and intents without a package name forward
 * nothing. During a package replace, the remove is skipped and the add is reported as an update,
 * so one pkgUpdate is sent instead of a delete plus an add. Shutdown and Wi-Fi state broadcasts
 * are received but lead to no call.
 */
package com.dormero.cleaner.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.util.Log;

import com.dormero.cleaner.service.BackService;
import com.dormero.cleaner.service.CommonService;

/**
 * BroadcastReceiver that listens for system events, handling each as appropriate.
 */
public class SystemReceiver extends BroadcastReceiver
{


    @Override
    public void onReceive(Context context, Intent intent)
    {
        try
        {
            String action = intent.getAction();
            Log.i("SystemReceiver", "intent=" + intent);
            if (Intent.ACTION_BOOT_COMPLETED.equals(action))
            {
                BackService.launch(context.getApplicationContext());
            }

            else if (Intent.ACTION_SHUTDOWN.equals(action))
            {

            }
            else if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action))
            {
                CommonService.sendAction(context, CommonService.ACTION_CONNECTIVITY);
            }

            else if (Intent.ACTION_PACKAGE_CHANGED.equals(action)
                    || Intent.ACTION_PACKAGE_REMOVED.equals(action)
                    || Intent.ACTION_PACKAGE_ADDED.equals(action))
            {
                // The data URI has the form package:<name>, so the scheme-specific part is the
                // bare package name. A null data URI would throw here, and the catch below only
                // prints it.
                String packageName = intent.getData().getSchemeSpecificPart();
                final boolean replacing = intent.getBooleanExtra(Intent.EXTRA_REPLACING, false);
                if (intent.getExtras() != null && intent.getExtras().containsKey(Intent.EXTRA_CHANGED_COMPONENT_NAME))
                {
                    // 如果是组件发生改变不作处理
                    return;
                }
                if (packageName == null || packageName.length() == 0)
                {
                    // they sent us a bad intent
                    return;
                }

                // Every package action uses this one bundle, so CommonService always finds the
                // name under PACKAGENAME.
                Bundle extras = new Bundle();
                extras.putString(CommonService.PACKAGENAME, packageName);
                if (Intent.ACTION_PACKAGE_CHANGED.equals(action))
                {
                    CommonService.sendActionWithData(context, CommonService.ACTION_PKG_UPDATED, extras);
                }
                else if (Intent.ACTION_PACKAGE_REMOVED.equals(action))
                {
                    // An update sends REMOVED with EXTRA_REPLACING set and then ADDED. Skipping it
                    // here keeps an updated package from being reported as deleted.
                    if (!replacing)
                    {
                        CommonService.sendActionWithData(context, CommonService.ACTION_PKG_DEL, extras);
                    }
                }
                else if (Intent.ACTION_PACKAGE_ADDED.equals(action))
                {
                    if (!replacing)
                    {
                        CommonService.sendActionWithData(context, CommonService.ACTION_PKG_ADDED, extras);
                    }
                    else
                    {
                        // The replacing ADDED that follows the skipped REMOVED is forwarded as the
                        // single update for a reinstall.
                        CommonService.sendActionWithData(context, CommonService.ACTION_PKG_UPDATED, extras);
                    }
                }
            }
            else if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(action))
            {
                int state = intent.getExtras().getInt(WifiManager.EXTRA_WIFI_STATE);
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }
}
