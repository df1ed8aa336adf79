/*
 * One shared accessor for the app's default shared preferences; the preferences are looked up
 * afresh on every call through the application context.
 */
package com.renlaza.news.engine;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.renlaza.news.App;

public class PreferenceHelper {

    private static final PreferenceHelper instance = new PreferenceHelper();

    public static PreferenceHelper getInstance() {
        return instance;
    }

    private SharedPreferences preferences() {
        return PreferenceManager.getDefaultSharedPreferences(App.getContext());
    }

    public String getString(String key, String defaultValue) {
        return preferences().getString(key, defaultValue);
    }

    public boolean getBoolean(String key) {
        // An absent key reads as false.
        return preferences().getBoolean(key, false);
    }

    public void putBoolean(String key, boolean value) {
        // apply writes to disk in the background, so the call returns at once, and later reads in
        // this process already see the new value.
        preferences().edit().putBoolean(key, value).apply();
    }
}
