package io.fabric.sdk.android;

/** Stand-in for the Fabric kit base class (obfuscated as f): a kit that does nothing. */
public abstract class f {
}
