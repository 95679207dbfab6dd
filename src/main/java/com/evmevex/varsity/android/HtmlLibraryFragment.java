/*
 * Fragment that shows the HTML library layout and, when the settings enable it, prompts for
 * analytics opt-in. It injects its three services from the application graph in its constructor,
 * so the application must have built its graph before the fragment is created. On each resume it
 * shows the prompt only while the settings flag is true and no preference value is stored yet.
 */
package com.evmevex.varsity.android;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evmevex.varsity.android.analytics.TrackerServiceUtils;
import com.evmevex.varsity.android.configuration.SettingsService;
import com.evmevex.varsity.android.utils.PreferencesService;

import javax.inject.Inject;

public class HtmlLibraryFragment extends Fragment {

    @Inject PreferencesService _preferencesService;
    @Inject SettingsService _settingsService;
    @Inject TrackerServiceUtils _trackerServiceUtils;

    public HtmlLibraryFragment()
    {
        super();
        MainApplication.getApplication().getApplicationGraph().inject(this);
        // Retained across configuration changes, so the instance and its injected fields survive
        // activity recreation.
        setRetainInstance(true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume ()
    {
        super.onResume();
        // A null result, meaning the setting is absent, is treated the same as false.
        Boolean optInDialogEnabled = _settingsService.getBoolean("Analytics/ShowOptInDialog");
        if (optInDialogEnabled != null && optInDialogEnabled)
        {
            // 2131296256 is the resource id of the preference key for the analytics prompt
            Boolean didShowAnalyticsPrompt = _preferencesService.getBoolean(2131296256);
            // Only a missing preference triggers the prompt; a stored value of either true or
            // false suppresses it.
            if (didShowAnalyticsPrompt == null)
            {
                _trackerServiceUtils.showEnableUsageTrackerPrompt(this.getActivity());
            }
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
            final Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.alternative_library_fragment, container, false);
    }
}
