/*
 * Activity that hosts the library screen and chooses between the HTML library fragment and the
 * native one, depending on whether the HTML library assets are available. Its services are
 * injected from the application graph in the constructor, so onCreate can use them immediately.
 * onCreate first rejects an unwanted new-task launch, then sets orientation and the layout and
 * places the library fragment under a fixed tag. showAuthentication adds the authentication dialog
 * under its own tag, only when none is already registered.
 */
package com.evmevex.varsity.android;

import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;

import com.evmevex.varsity.android.auth.AuthProgressDialogFactory;
import com.evmevex.varsity.android.auth.AuthenticationFragment;
import com.evmevex.varsity.android.auth.AuthenticationHandlerFactory;
import com.evmevex.varsity.android.configuration.SettingsService;
import com.evmevex.varsity.android.debug.log.DpsLog;
import com.evmevex.varsity.android.debug.log.DpsLogCategory;
import com.evmevex.varsity.android.library.model.LibraryModel;
import com.evmevex.varsity.android.purchasing.PurchasingActivity;
import com.evmevex.varsity.android.utils.AssetUtils;
import com.evmevex.varsity.android.utils.DeviceUtils;
import com.evmevex.varsity.android.utils.ExternalIntentHandler;
import com.evmevex.varsity.android.utils.NetworkUtils;

import javax.inject.Inject;

public class LibraryActivity extends PurchasingActivity
{
    @Inject DeviceUtils _deviceUtils;
    @Inject LibraryModel _libraryModel;
    @Inject ExternalIntentHandler _externalIntentHandler;
    @Inject AuthenticationHandlerFactory _authenticationHandlerFactory;
    @Inject AuthProgressDialogFactory _authProgressDialogFactory;
    @Inject NetworkUtils _networkUtils;
    @Inject SettingsService _settingsService;
    @Inject AssetUtils _assetUtils;

    public LibraryActivity()
    {
        super();
        MainApplication.getApplication().getApplicationGraph().inject(this);
    }

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

        // Both conditions must hold to finish: the intent carries FLAG_ACTIVITY_NEW_TASK and this
        // activity is not the root of its task. A launch without the flag, or a launch as task
        // root, passes through.
        if (!isTaskRoot() && ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) == Intent.FLAG_ACTIVITY_NEW_TASK))
        {
            // Launched as a new task while not the task root: finish instead of showing a second library.
            DpsLog.w(DpsLogCategory.ACTIVITY, "FolioActivity should only launch as the root activity. Finishing.");
            // Returning right after finish skips orientation, layout and fragment setup for an
            // activity that is going away.
            finish();
            return;
        }

        _deviceUtils.setOrientationFromManifestLock(this);

        super.setContentView(R.layout.library_activity);

        FragmentTransaction ft = getFragmentManager().beginTransaction();
        String fragmentTag = "libraryFragmentTag";

        // After recreation the existing fragment is found under this tag and reused, so the HTML
        // or native choice made earlier is kept.
        Fragment fragment = getFragmentManager().findFragmentByTag(fragmentTag);

        if (fragment == null)
        {
            if (isHTMLLibraryEnabled())
            {
                fragment = new HtmlLibraryFragment();
            }
            else
            {
                fragment = new NativeLibraryFragment();
            }
        }

        // Replace puts the reused or new fragment into the container under the same tag and
        // removes any other fragment there.
        ft.replace(R.id.librarycontainer, fragment, fragmentTag);
        ft.commit();
	}

    public void showAuthentication()
    {
        // Only show authentication once
        FragmentManager fm = getFragmentManager();
        String tag = "authDialog";

        if (fm.findFragmentByTag(tag) == null)
        {
            DialogFragment dialogFragment = new AuthenticationFragment();
            dialogFragment.show(getFragmentManager(), tag);
            // Runs the show transaction immediately so that an immediate second call finds the tag
            // and does not add another dialog.
            getFragmentManager().executePendingTransactions();
        }
    }

    public boolean shouldDisableNativeAlert()
    {
        // Native alerts are disabled exactly when the HTML library assets are available.
        return isHTMLLibraryEnabled();
    }

    private boolean isHTMLLibraryEnabled()
    {
        return _assetUtils.isHtmlLibraryAvailable();
    }

}
