/*
 * Stores arbitrary objects in SharedPreferences as Gson JSON strings and reads them back by key
 * and class.
 */
package com.syrevel.valroto.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.Gson;

public class PreferenceHelper {
    private SharedPreferences preferences;
    private Gson gson = new Gson();

    @SuppressWarnings("unused")
    public PreferenceHelper(Activity activity, int mode) {
        preferences = activity.getPreferences(mode);
    }

    public PreferenceHelper(Context context) {
        // Uses the app-wide default preferences file through the application context, so every
        // instance made this way shares the same keys.
        preferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    }

    public void persistObject(String key, Object object) {
        final SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, gson.toJson(object));
        editor.apply();
    }

    @SuppressWarnings("unused")
    public String getObjectAsString(String key) {
        return preferences.getString(key, null);
    }

    public void removeObjectForKey(String key) {
        preferences.edit().remove(key).apply();
    }

    /**
     * Returns null when the key is absent, since Gson gives null for null input, and also when
     * parsing throws, after printing the stack trace.
     */
    public <T> T getObject(String key, Class<T> classType) {
        T object = null;
        try {
            String json = preferences.getString(key, null);
            object = gson.fromJson(json, classType);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return object;
    }
}
