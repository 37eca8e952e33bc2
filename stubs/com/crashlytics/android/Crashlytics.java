package com.crashlytics.android;

import io.fabric.sdk.android.f;

/** Stand-in for the Crashlytics kit: records nothing. */
public class Crashlytics extends f {
}
