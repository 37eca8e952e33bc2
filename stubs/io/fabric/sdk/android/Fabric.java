package io.fabric.sdk.android;

import android.content.Context;

/** Stand-in for the Fabric crash-reporting SDK: accepts the set-up calls and records nothing. */
public class Fabric {

    public static Fabric a(Fabric fabric) {
        return fabric;
    }

    public static class Builder {
        public Builder(Context context) {
        }

        public Builder a(f[] kits) {
            return this;
        }

        public Builder a(boolean debuggable) {
            return this;
        }

        public Fabric a() {
            return new Fabric();
        }
    }
}
