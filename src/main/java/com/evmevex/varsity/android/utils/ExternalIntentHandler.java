package com.evmevex.varsity.android.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import com.evmevex.varsity.android.MainApplication;
import com.evmevex.varsity.android.analytics.TrackerService;
import com.evmevex.varsity.android.analytics.UrlDestination;
import com.evmevex.varsity.android.debug.log.DpsLog;
import com.evmevex.varsity.android.debug.log.DpsLogCategory;
import com.evmevex.varsity.android.foliomodel.parser.OverlayType;

import java.util.List;
import java.util.Locale;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Utility class for centralizing all external intent handling.
 */
@Singleton
public class ExternalIntentHandler
{
    /**
     * Filled by field injection from the constructor, so it is set before any method of this
     * instance runs.
     */
    @Inject TrackerService _trackerService;
    
    public ExternalIntentHandler()
    {
        // Injects itself through the application graph rather than taking constructor arguments,
        // so the application graph must already exist when this is constructed.
        MainApplication.getApplication().getApplicationGraph().inject(this);
    }

    /**
     * Records an HTTP click only when an activity is current, then always tries to open the URI
     * whether or not it was tracked.
     */
    public boolean handleUriWithAnalytics(Uri uri, String overlayId, OverlayType overlayType) {
        
        // only track http uris
        if(UriUtils.isHttpUri(uri)) {
            
            // only attempt to track if there is a current activity
            if(MainApplication.getCurrentActivity() != null)
            {
                _trackerService.trackURLClicks(uri.toString(), UrlDestination.IN_DEVICE_BROWSER, overlayId, overlayType);
            }
        } else {
            DpsLog.d(DpsLogCategory.ANALYTICS, "Not tracking non-HTTP URI of: %s", uri);
        }

        // Opening proceeds even for non-HTTP URIs; tracking and handling are independent.
        return handleUri(uri);
    }
    
    public boolean handleUri(Uri uri)
    {
      return handleIntent(new Intent(Intent.ACTION_VIEW, uri));
    }    

    /**
     * Determines if there are any activities to handle the URI scheme provided
     * 
     * @param uri
     *            the URI to be handled
     * @return true if there is an activity that can handle the URI scheme, false otherwise
     */
    public boolean canHandleUri(Uri uri)
    {
        // Returns false for a null URI or when no activity is current, even if some app could
        // handle the scheme.
        boolean success = false;

        if (uri != null)
        {
            Context context = MainApplication.getCurrentActivity();

            if (context != null)
            {
                Intent viewIntent = new Intent(Intent.ACTION_VIEW, uri);

                // Flags of 0 mean all matching activities count, not only default ones.
                List<ResolveInfo> resolveInfoList = context.getPackageManager().queryIntentActivities(viewIntent, 0);
                if (resolveInfoList != null && !resolveInfoList.isEmpty())
                {
                    success = true;
                }
            }
        }

        return success;
    }

    public boolean handleIntent(Intent intent)
    {
        boolean success = false;
        // Intents are started from the current activity, so without one nothing is launched and
        // false is returned.
        Activity currentActivity = MainApplication.getCurrentActivity();
        if (currentActivity == null)
        {
            DpsLog.e(DpsLogCategory.EXTERNAL_INTENT_HANDLER, "No context available for the external intent: " + intent.getDataString());
        }
        else
        {
            success = handleIntent(intent, currentActivity);
        }

        return success;
    }

    /**
     * Assumes that the given URI points to a file in the local file system. If there is an available activity to handle the file, opens the file in the activity.
     * 
     * @param uri URI referencing a file in the local file system (needn't exist; we don't check)
     * @return True if an activity was made available to handle the file; false if no activity was found
     */

    public boolean handleFileUri(Uri uri)
    {
        // Type may be null when the extension is missing or unknown; the intent then carries the
        // URI with a null type.
        String extension = MimeTypeMap.getFileExtensionFromUrl(uri.toString());
        String type = (extension != null) ? MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension) : null;

        boolean success;
        // HTML files are opened in Chrome if available, otherwise in the stock Android browser.

        if (type != null && type.toLowerCase(Locale.ENGLISH).contains("html"))
        {
            Intent chromeIntent = new Intent(android.content.Intent.ACTION_VIEW);
            chromeIntent.setDataAndType(uri, type);
            chromeIntent.setClassName("com.android.chrome", "com.android.chrome.Main");

            Intent defaultDeviceBrowserIntent = new Intent(android.content.Intent.ACTION_VIEW);
            defaultDeviceBrowserIntent.setDataAndType(uri, type);
            defaultDeviceBrowserIntent.setClassName("com.android.browser", "com.android.browser.BrowserActivity");

            // Short-circuit order means the second browser is tried only when the first could not
            // be started.
            success = handleIntent(chromeIntent) || handleIntent(defaultDeviceBrowserIntent);
        }
        else
        {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setDataAndType(uri, type);
            success = handleIntent(intent);
        }

        if (!success)
        {
            DpsLog.e(DpsLogCategory.WEBVIEW, "No available activity for %s", uri);
        }
        return success;
    }

    private boolean handleIntent(Intent intent, Context context)
    {
        boolean success = false;

        // Explicit class names resolve only if that package and activity are installed, which is
        // what makes the fallback chain work.
        List<ResolveInfo> resolveInfoList = context.getPackageManager().queryIntentActivities(intent, 0);
        if (resolveInfoList == null || resolveInfoList.isEmpty())
        {
            DpsLog.e(DpsLogCategory.EXTERNAL_INTENT_HANDLER, "No activities available that can perform intent: " + intent.getDataString());
        }
        else
        {
            try
            {
                // The list check above means this catch is reached only if resolution and start
                // disagree.
                context.startActivity(intent);
                success = true;
            }
            catch (ActivityNotFoundException e)
            {
                DpsLog.e(DpsLogCategory.EXTERNAL_INTENT_HANDLER, e);
            }
        }

        return success;
    }

}
