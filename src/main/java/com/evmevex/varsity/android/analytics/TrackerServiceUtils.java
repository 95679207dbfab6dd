package com.evmevex.varsity.android.analytics;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.preference.PreferenceManager;

import com.evmevex.varsity.android.R;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Asks the user whether usage may be tracked. The answer is the tracker preference
 * (R.string.pref_trackerEnabled, the key the library fragments test) in the default preferences.
 */
@Singleton
public class TrackerServiceUtils
{
    /** The last prompt shown, so that a second resume of its activity does not stack another. */
    private AlertDialog _prompt = null;

    @Inject
    public TrackerServiceUtils()
    {
    }

    /**
     * Shows the opt-in prompt over the activity, unless it is showing there already. It has to be
     * answered: back does not close it.
     */
    public void showEnableUsageTrackerPrompt(final Activity activity)
    {
        // Only the last prompt is remembered; one over another activity, or one already dismissed,
        // does not stop a new prompt.
        if (_prompt != null && _prompt.getOwnerActivity() == activity && _prompt.isShowing())
        {
            return;
        }
        DialogInterface.OnClickListener answerListener = new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                // Any button other than the positive one stores false, so denying records an
                // explicit opt-out rather than leaving the question unanswered.
                PreferenceManager.getDefaultSharedPreferences(activity).edit()
                        .putBoolean(activity.getString(R.string.pref_trackerEnabled), which == DialogInterface.BUTTON_POSITIVE).apply();
            }
        };
        // This prompt is kept so that the check above can see it on a later call.
        _prompt = new AlertDialog.Builder(activity)
                .setTitle(R.string.analytics_prompt_title)
                .setMessage(R.string.analytics_prompt_message)
                .setCancelable(false)
                .setPositiveButton(R.string.analytics_prompt_allow, answerListener)
                .setNegativeButton(R.string.analytics_prompt_deny, answerListener)
                .show();
    }
}
