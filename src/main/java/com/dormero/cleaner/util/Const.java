/*
 * Three CPU heat levels in rising order, as getCpuTempStyle returns them.
 */
package com.dormero.cleaner.util;

/**
 * Shared constants.
 */
public class Const {

    /**
     * How hot the CPU is; the lists label them R.string.b5, b4 and b3.
     */
    public enum CpuTempStyle {
        FINE, HIGH, OVERHEAT
    }
}
