package com.evmevex.varsity.android.auth;

import android.app.ProgressDialog;
import android.content.Context;

import com.evmevex.varsity.android.R;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Builds the dialog shown while a sign-in runs.
 */
@Singleton
public class AuthProgressDialogFactory
{
    @Inject
    public AuthProgressDialogFactory()
    {
    }

    /**
     * @return a spinner that the user cannot close; its maker dismisses it when the sign-in ends
     */
    public ProgressDialog createProgressDialog(Context context)
    {
        ProgressDialog dialog = new ProgressDialog(context);
        // The sign-in reports no progress, so the spinner only turns.
        dialog.setIndeterminate(true);
        // Back and outside taps cannot close it. Only dismiss() removes it, so the user cannot act
        // while the sign-in runs.
        dialog.setCancelable(false);
        dialog.setMessage(context.getString(R.string.auth_signing_in));
        return dialog;
    }
}
