/*
 * Static listener list that each sendEvent call walks in registration order.
 */
package com.dormero.cleaner.datacenter;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * In-app event bus. Events are delivered at once, on the thread that sends them.
 */
public class DataCenter {

    /**
     * Copy-on-write, so a listener may register or unregister during sendEvent; the loop keeps the
     * snapshot taken when it began.
     */
    private static final CopyOnWriteArrayList<DataCenterListener> listeners = new CopyOnWriteArrayList<>();

    public static void register(DataCenterListener listener) {
        // Registering twice still gives one delivery per event.
        listeners.addIfAbsent(listener);
    }

    public static void unregister(DataCenterListener listener) {
        listeners.remove(listener);
    }

    public static void sendEvent(int event, long arg, Object data) {
        for (DataCenterListener listener : listeners) {
            listener.onEvent(event, arg, data);
        }
    }
}
