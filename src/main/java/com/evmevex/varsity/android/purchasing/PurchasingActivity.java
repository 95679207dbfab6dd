package com.evmevex.varsity.android.purchasing;

import android.app.Activity;

import com.evmevex.varsity.android.MainApplication;

/**
 * Base of the activities from which store purchases start: the store's purchase flow runs from
 * such an activity. While it is in the foreground it is the application's current activity, so
 * that dialogs, links and folio opening reach it.
 */
public class PurchasingActivity extends Activity
{
    @Override
    protected void onResume()
    {
        super.onResume();
        // Claimed again on each resume, since a pause may have cleared it.
        MainApplication.setCurrentActivity(this);
    }

    /**
     * Another activity may already have become the current one, and is left as it is.
     */
    @Override
    protected void onPause()
    {
        if (MainApplication.getCurrentActivity() == this)
        {
            MainApplication.setCurrentActivity(null);
        }
        super.onPause();
    }
}
