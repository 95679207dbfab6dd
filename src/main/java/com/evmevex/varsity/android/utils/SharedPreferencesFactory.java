/*
 * Injectable singleton around Context.getSharedPreferences; DeviceUtils reads its "DevicePrefs"
 * file through it.
 */
package com.evmevex.varsity.android.utils;

import android.content.Context;
import android.content.SharedPreferences;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Hands out the application's named preference files.
 */
@Singleton
public class SharedPreferencesFactory
{
    private final Context _context;

    @Inject
    public SharedPreferencesFactory(Context context)
    {
        _context = context;
    }

    public SharedPreferences getSharedPreferences(String name, int mode)
    {
        // The name and mode go to the injected Context unchanged, so a mode such as
        // Context.MODE_PRIVATE follows the platform's rules.
        return _context.getSharedPreferences(name, mode);
    }
}
