/*
 * Defines a subtype of JunkGroup that adds no fields or behaviour of its own.
 */
package com.dormero.cleaner.bean;

public class IgnoreEntry extends JunkGroup {
}
