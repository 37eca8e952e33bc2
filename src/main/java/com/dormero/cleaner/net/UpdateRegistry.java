/*
 * Process-wide singleton around one listener list; callers add and remove through getListeners,
 * which returns the live list itself rather than a copy.
 */
package com.dormero.cleaner.net;

import java.util.ArrayList;

/**
 * Holds the listeners that CommonService tells when the network is back.
 */
public class UpdateRegistry {

    private static UpdateRegistry instance;
    private final ArrayList<UpdateListener> listeners = new ArrayList<UpdateListener>();

    public static synchronized UpdateRegistry getInstance() {
        if (instance == null) {
            instance = new UpdateRegistry();
        }
        return instance;
    }

    public ArrayList<UpdateListener> getListeners() {
        return listeners;
    }

    public interface UpdateListener {
        void onNetworkAvailable();
    }
}
