package com.dormero.cleaner.datacenter;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Configuration;
import android.os.Build;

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
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            context = context.createConfigurationContext(config);
        } else {
            context.getResources().updateConfiguration(config, context.getResources().getDisplayMetrics());
        }
        return new MyContextWrapper(context);
    }
}
