package com.zennera.wheresmystaff.lib_zennera.androidz.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.zennera.wheresmystaff.lib_zennera.common.util.ParseUtils;

import java.util.HashMap;

/**
 * Singleton over the default SharedPreferences; every value is stored as a string.
 */
public class PropertyPreference {

    protected static PropertyPreference instance;
    private SharedPreferences preferences;

    /**
     * init must have run first, otherwise this throws.
     */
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

    public String getString(String p, String defVal) {
        return preferences.getString(p, defVal);
    }

    public void addListener(String p, OnChangeListener l) {
        // One listener per key; adding another for the same key replaces the first.
        listeners.put(p, l);
    }

    public boolean getBoolean(String p, boolean defVal) {
        // The default is passed as "true" or "false" because booleans are stored as strings and
        // converted back.
        return ParseUtils.toBoolean(preferences.getString(p, String.valueOf(defVal)));
    }

    public void clearAll() {
        preferences.edit().clear().commit();
    }

    public void put(String p, Object value) {
        // Called before the write, with the old value (null if unset) and the new string.
        if (listeners.containsKey(p))
            listeners.get(p).onChanged(getString(p, null), value.toString());
        preferences.edit().putString(p, value.toString()).commit();
    }

    public interface OnChangeListener {
        void onChanged(String oldValue, String newValue);
    }
}
