/*
 * Holds the attribute id array that a switch preference passes to obtainStyledAttributes, so that
 * each array index picks its unchecked or checked colour.
 */
package com.dormero.cleaner;

/**
 * Styleable arrays read with obtainStyledAttributes, in ascending attr id order.
 */
public final class Attrs {

    public static final class MSwitchPreferenceStyleable {
        /** Index 0: colour of the unchecked switch; index 1: colour of the checked switch. */
        public static final int[] MSwitchPreference = {
                android.R.attr.colorControlNormal,
                android.R.attr.colorControlActivated
        };
    }
}
