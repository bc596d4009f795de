package com.braderio.base;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import com.braderio.utils.SpUtils;

import java.util.Locale;

/**
 * The chosen UI language: 0 Chinese (also when nothing is saved), 1 English, 2 the system's.
 */
public class LocalManageUtil {
    public static final String SP_LANGUAGE = "sp_language";

    public static void saveSelectLanguage(Context context, int select) {
        SpUtils.putInt(context, SP_LANGUAGE, select);
    }

    /**
     * Returns the context with the saved language applied to its resources.
     */
    public static Context setLocal(Context context) {
        Locale locale;
        // Nothing saved, or any value other than 1 or 2, falls back to Chinese.
        switch (SpUtils.getInt(context, SP_LANGUAGE, 0)) {
            case 1:
                locale = Locale.ENGLISH;
                break;
            case 2:
                // Resources.getSystem() gives the device locale, untouched by this app's override.
                locale = Resources.getSystem().getConfiguration().getLocales().get(0);
                break;
            default:
                locale = Locale.SIMPLIFIED_CHINESE;
        }
        // The configuration is copied so the incoming context is left as it was. Callers must use
        // the returned context.
        Configuration config = new Configuration(context.getResources().getConfiguration());
        config.setLocale(locale);
        return context.createConfigurationContext(config);
    }
}
