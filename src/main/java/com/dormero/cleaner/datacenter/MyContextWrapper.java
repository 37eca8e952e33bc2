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

    /**
     * "auto" keeps the system locale. Other tags are read as LanguageAdapter reads them:
     * "zh-rTW" gives zh_TW, "de" gives de_DE.
     */
    public static ContextWrapper wrap(Context context, String language) {
        if ("auto".equals(language)) {
            return new MyContextWrapper(context);
        }
        Locale locale;
        if (language.contains("-")) {
            String[] split = language.replace("r", "").split("-");
            locale = new Locale(split[0], split[1], "");
        } else {
            locale = new Locale(language, language, "");
        }
        Configuration config = new Configuration(context.getResources().getConfiguration());
        config.locale = locale;
        // Applied to the base resources, which the application shares, so that the notifications
        // built from the application context follow the language too.
        context.getResources().updateConfiguration(config, context.getResources().getDisplayMetrics());
        return new MyContextWrapper(context);
    }
}
