/*
 * Builds alert dialog builders bound to whatever activity the application currently reports as
 * current, logging instead when there is none.
 */
package com.evmevex.varsity.android.utils;

import android.app.AlertDialog;

import com.evmevex.varsity.android.MainApplication;
import com.evmevex.varsity.android.debug.log.DpsLog;
import com.evmevex.varsity.android.debug.log.DpsLogCategory;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class AlertUtils {

    @Inject
    public AlertUtils() {

    }

    /**
     * Returns null when no current activity is set, so every caller must check for null before
     * configuring or showing a dialog.
     */
    public AlertDialog.Builder createAlertBuilder() {
        AlertDialog.Builder dialogBuilder = null;
        if (MainApplication.getCurrentActivity() != null) {
            dialogBuilder = new AlertDialog.Builder(MainApplication.getCurrentActivity());
        } else {
            DpsLog.e(
                    DpsLogCategory.ACTIVITY,
                    "Cannot create dialog because the currentActivity is null");
        }
        return dialogBuilder;
    }

}
