/*
 * Shows one checkbox bound to the tracker preference in the default shared preferences, and marks
 * this activity as the app's current one while it is resumed. The box is filled once from the
 * stored value, and every toggle writes straight back, so no save step is needed.
 */
package com.evmevex.varsity.android.library.settings;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.evmevex.varsity.android.MainApplication;
import com.evmevex.varsity.android.R;

/**
 * The app's settings: whether usage may be tracked, the same tracker preference
 * (R.string.pref_trackerEnabled, in the default preferences) that the opt-in prompt sets.
 */
public class SettingsActivity extends Activity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        final String key = getString(R.string.pref_trackerEnabled);
        CheckBox trackerEnabledBox = (CheckBox) findViewById(R.id.settings_analytics_enabled);
        // A missing preference reads as false, so tracking shows as off until true has been
        // stored.
        trackerEnabledBox.setChecked(preferences.getBoolean(key, false));
        // The listener is attached after setChecked so that filling the box does not write the
        // value back.
        trackerEnabledBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean isChecked)
            {
                preferences.edit().putBoolean(key, isChecked).apply();
            }
        });
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        MainApplication.setCurrentActivity(this);
    }

    @Override
    protected void onPause()
    {
        // Clears the current activity only if no other one has set itself since.
        if (MainApplication.getCurrentActivity() == this)
        {
            MainApplication.setCurrentActivity(null);
        }
        super.onPause();
    }
}
