package com.evmevex.varsity.android.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * The user's preferences: the application's default preference file, keyed by the text of a
 * string resource.
 */
@Singleton
public class PreferencesService
{
    private final Context _context;
    private final SharedPreferences _preferences;

    @Inject
    public PreferencesService(Context context)
    {
        _context = context;
        _preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * The preference whose key is the text of keyResId, or null when it was never set.
     */
    public Boolean getBoolean(int keyResId)
    {
        String key = _context.getString(keyResId);
        // contains() tells an unset key from one set to false; the false default is never
        // returned. A key stored with a non-boolean value makes getBoolean throw
        // ClassCastException.
        return _preferences.contains(key) ? _preferences.getBoolean(key, false) : null;
    }

    /**
     * The preferences hold the listener weakly, so the caller must keep it alive.
     */
    public void registerOnChangedListener(SharedPreferences.OnSharedPreferenceChangeListener listener)
    {
        _preferences.registerOnSharedPreferenceChangeListener(listener);
    }
}
