/*
 * Wraps a context so that its resources use a chosen language tag; wrap is the entry point, and
 * toLocale turns a saved tag into a Locale.
 */
package com.dormero.cleaner.datacenter;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Configuration;

import java.util.Locale;

/**
 * Gives a context whose resources use the language chosen in the settings.
 */
public class MyContextWrapper extends ContextWrapper {

    public MyContextWrapper(Context base) {
        super(base);
    }

    /** "auto" keeps the system locale; other tags are read by {@link #toLocale}. */
    public static ContextWrapper wrap(Context context, String language) {
        // For "auto" the configuration is left untouched, so resources follow whatever locale the
        // system has.
        if ("auto".equals(language)) {
            return new MyContextWrapper(context);
        }
        // A copy is changed, so the resources' live configuration stays as it was until
        // updateConfiguration applies the new one.
        Configuration config = new Configuration(context.getResources().getConfiguration());
        config.locale = toLocale(language);
        // Applied to the base resources, which the application shares, so that the notifications
        // built from the application context follow the language too.
        context.getResources().updateConfiguration(config, context.getResources().getDisplayMetrics());
        // The wrapper adds nothing beyond its base; the language change is carried by the base
        // resources updated above.
        return new MyContextWrapper(context);
    }

    /** The locale of a language tag other than "auto", as LanguageAdapter saves them. */
    public static Locale toLocale(String tag) {
        if (tag.contains("-")) {
            // This removes every lowercase 'r', not only the region prefix. For example,
            // "zh-rTW" becomes "zh-TW", giving language "zh" and country "TW". A tag must
            // have text after the dash, or split[1] does not exist.
            String t = tag.replace("r", "");
            String[] split = t.split("-");
            return new Locale(split[0], split[1], "");
        }
        // A tag with no dash is used as both language and country. For example, "de"
        // gives de_DE, because Locale upper-cases the country.
        return new Locale(tag, tag, "");
    }
}
