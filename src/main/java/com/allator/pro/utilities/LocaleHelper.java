package com.allator.pro.utilities;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

/**
 * The app language, "en" or "es". The choice is kept in preferences and applied to the resources
 * of the given context and of the application, so screens opened afterwards use it.
 */
public class LocaleHelper {
    private static final String PREF_NAME = "allator_locale";
    private static final String SELECTED_LANGUAGE = "selected_language";

    /**
     * Applies the saved language, or defaultLanguage when none was saved.
     */
    public static Context onAttach(Context context, String defaultLanguage) {
        String language = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).getString(SELECTED_LANGUAGE, defaultLanguage);
        return setLocale(context, language);
    }

    /**
     * The saved language; English until one is chosen.
     */
    public static String getLanguage(Context context) {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).getString(SELECTED_LANGUAGE, "en");
    }

    /**
     * Saves and applies the language. Views already on screen keep their text until recreated.
     */
    public static Context setLocale(Context context, String language) {
        context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit().putString(SELECTED_LANGUAGE, language).apply();
        Locale locale = new Locale(language);
        Locale.setDefault(locale);
        updateResources(context.getResources(), locale);
        updateResources(context.getApplicationContext().getResources(), locale);
        return context;
    }

    private static void updateResources(Resources resources, Locale locale) {
        Configuration configuration = new Configuration(resources.getConfiguration());
        configuration.setLocale(locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }
}
