// Stand-in for the LocalizationActivity library (com.akexorcist:localization), which no registry here serves.
package com.akexorcist.localizationactivity.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Locale;

/**
 * Keeps the chosen language in SharedPreferences, applies it to the configuration of every
 * screen that extends this class, and recreates the screen when the language changes.
 */
public abstract class LocalizationActivity extends AppCompatActivity {

    private static final String PREFS = "localization_activity";
    private static final String KEY_LANGUAGE = "language";

    /** The language this screen was created with. */
    private Locale createdWith;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(wrap(base, storedLocale(base)));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        createdWith = storedLocale(this);
        Locale.setDefault(createdWith);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Another screen may have changed the language while this one was in the background.
        if (createdWith != null && !createdWith.equals(storedLocale(this))) {
            recreate();
        }
    }

    /** Stores the language (for example "en" or "ar") and recreates the screen in it. */
    public void setLanguage(String language) {
        Locale locale = new Locale(language);
        if (locale.equals(storedLocale(this))) {
            return;
        }
        prefs(this).edit().putString(KEY_LANGUAGE, locale.getLanguage()).apply();
        Locale.setDefault(locale);
        recreate();
    }

    /** The language chosen last, or the device's language while none was chosen. */
    public Locale getCurrentLanguage() {
        return storedLocale(this);
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private static Locale storedLocale(Context context) {
        String language = prefs(context).getString(KEY_LANGUAGE, null);
        return language == null ? Locale.getDefault() : new Locale(language);
    }

    private static Context wrap(Context base, Locale locale) {
        Configuration configuration = new Configuration(base.getResources().getConfiguration());
        configuration.setLocale(locale);
        configuration.setLayoutDirection(locale);
        return base.createConfigurationContext(configuration);
    }
}
