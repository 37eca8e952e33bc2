/*
 * Callback type for DataCenter; what arg and data mean depends on the event code.
 */
package com.dormero.cleaner.datacenter;

/**
 * Receives every event sent through DataCenter, on the sender's thread.
 */
public interface DataCenterListener {

    void onEvent(int event, long arg, Object data);
}
