/*
 * Singleton wrapper over the app's default SharedPreferences that stores every value as a string
 * and lets one listener per key see each put before it is written. init(Context) must run before
 * getInstance, which otherwise throws.
 */
package com.zennera.wheresmystaff.lib_zennera.androidz.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.zennera.wheresmystaff.lib_zennera.common.util.ParseUtils;

import java.util.HashMap;

public class PropertyPreference {

    protected static PropertyPreference instance;
    private SharedPreferences preferences;

    public static synchronized PropertyPreference getInstance() {
        if (instance == null) throw new NullPointerException("PropertyPreference is not initialized yet");
        return instance;
    }

    public static synchronized void init(Context c) {
        if (instance == null) instance = new PropertyPreference(c);
    }

    private HashMap<String, OnChangeListener> listeners;

    private PropertyPreference(Context c) {
        preferences = PreferenceManager.getDefaultSharedPreferences(c);
        listeners = new HashMap<>();
    }

    public String getString(String key, String defVal) {
        return preferences.getString(key, defVal);
    }

    public void addListener(String key, OnChangeListener listener) {
        // A second listener for the same key replaces the first.
        listeners.put(key, listener);
    }

    public boolean getBoolean(String key, boolean defVal) {
        // The default is turned into "true" or "false" text, so a missing key goes through the
        // same string parsing as a stored one.
        return ParseUtils.toBoolean(preferences.getString(key, String.valueOf(defVal)));
    }

    public void clearAll() {
        preferences.edit().clear().commit();
    }

    public void put(String key, Object value) {
        // The listener sees the old value (null if the key was never set) and the new text before
        // the commit; value must be non-null because toString is called on it.
        if (listeners.containsKey(key))
            listeners.get(key).onChanged(getString(key, null), value.toString());
        preferences.edit().putString(key, value.toString()).commit();
    }

    public interface OnChangeListener {
        void onChanged(String oldValue, String newValue);
    }
}
