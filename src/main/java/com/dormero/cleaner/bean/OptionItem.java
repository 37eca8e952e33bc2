package com.dormero.cleaner.bean;

/**
 * A keyed string value with a flag saying whether it is enabled.
 */
public class OptionItem {
    public String key;
    public String value;
    public boolean enabled;
}
