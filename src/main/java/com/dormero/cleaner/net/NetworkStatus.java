/*
 * Answers connectivity questions from the system connectivity, telephony and wifi services:
 * whether any network, wifi or mobile is connected, which mobile generation is in use, and whether
 * wifi is enabled. getNetworkType combines these into one code, and the static updateNetworkName
 * refreshes a shared lowercase network label. The singleton is built from the App application
 * context, while the public constructor lets callers supply their own context.
 */
package com.dormero.cleaner.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import com.dormero.cleaner.App;

import java.util.Locale;

public class NetworkStatus {

    private static NetworkStatus instance = null;

    private ConnectivityManager connectivityManager;
    private TelephonyManager telephonyManager;
    private Context context;

    private static String networkName;

    public static NetworkStatus getInstance() {
        if (instance == null) {
            Context context = App.getInstance().getApplicationContext();
            instance = new NetworkStatus(context);
        }
        return instance;
    }

    public NetworkStatus(Context context) {
        // Keeping only the application context means the long-lived singleton never holds an
        // Activity.
        this.context = context.getApplicationContext();
        this.connectivityManager =
                (ConnectivityManager) this.context.getSystemService(Context.CONNECTIVITY_SERVICE);
        this.telephonyManager =
                (TelephonyManager) this.context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    public boolean isWifiConnected() {
        NetworkInfo wifiInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        return wifiInfo != null && wifiInfo.getState() == NetworkInfo.State.CONNECTED;
    }

    public boolean isWifiEnabled(Context context) {
        WifiManager wifimanager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return wifimanager.isWifiEnabled();
    }

    /**
     * Failures such as a missing permission are logged and swallowed, and the boolean from
     * WifiManager is dropped, so callers get no result.
     */
    public void setWifiEnabled(boolean enable) {
        try {
            Context context = App.getInstance().getApplicationContext();
            WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            wifiManager.setWifiEnabled(enable);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean isMobileConnected() {
        NetworkInfo networkInfo = connectivityManager.getNetworkInfo(
                ConnectivityManager.TYPE_MOBILE);
        return networkInfo != null && networkInfo.getState() == NetworkInfo.State.CONNECTED;
    }

    /** Returns 2 for 2G, 3 for 3G and 4 for 4G mobile networks. */
    private int getNetworkGeneration() {
        // UNKNOWN is counted as 2G, LTE as 4G, and every other type, including ones not listed,
        // falls to 3G; for example NETWORK_TYPE_UMTS returns 3.
        switch (telephonyManager.getNetworkType()) {
            case TelephonyManager.NETWORK_TYPE_UNKNOWN:
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
                return 2;
            case TelephonyManager.NETWORK_TYPE_LTE:
                return 4;
            default:
                return 3;
        }
    }

    public boolean isNetworkConnected() {
        // Looks only at the active network; a null active network, as when offline, reads as
        // disconnected.
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null ? networkInfo.isConnected() : false;
    }

    public static boolean updateNetworkName(Context context) {
        boolean res = false;
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkinfo = connectivityManager.getActiveNetworkInfo();
            if (networkinfo != null && networkinfo.isAvailable()) {
                res = true;
                // Wifi yields the label "wifi"; other types use their lowercased extra info, or an
                // empty string when none exists.
                if (networkinfo.getTypeName().equals("WIFI")) {
                    networkName = networkinfo.getTypeName().toLowerCase(Locale.ENGLISH);
                } else if (networkinfo.getExtraInfo() == null) {
                    networkName = "";
                } else {
                    networkName = networkinfo.getExtraInfo().toLowerCase(Locale.ENGLISH);
                }
            } else {
                res = false;
                networkName = "";
            }
        } catch (Exception e) {
            // On an exception networkName keeps its previous value and false is returned.
            e.printStackTrace();
            res = false;
        }
        return res;
    }

    /** Returns 0 when offline, 1 for wifi, otherwise the mobile network generation. */
    public int getNetworkType() {
        int networkType = 0;
        // A connected network that is neither wifi nor mobile, such as ethernet, leaves the code
        // at 0, the same as offline.
        if (isNetworkConnected()) {
            if (isWifiConnected()) {
                networkType = 1;
            } else if (isMobileConnected()) {
                networkType = getNetworkGeneration();
            }
        }
        return networkType;
    }
}
