package com.evmevex.varsity.android.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.util.DisplayMetrics;

import com.evmevex.varsity.android.foliomodel.Dimension;
import com.evmevex.varsity.android.model.Orientation;

import java.util.UUID;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Facts about the device, the screen and the installed package.
 */
@Singleton
public class DeviceUtils
{
    private final Context _context;
    private final SharedPreferencesFactory _sharedPreferencesFactory;

    @Inject
    public DeviceUtils(Context context, SharedPreferencesFactory sharedPreferencesFactory)
    {
        _context = context;
        _sharedPreferencesFactory = sharedPreferencesFactory;
    }

    /**
     * The size of the screen area the app can draw in, in pixels, in the current orientation.
     */
    public Dimension getUsableScreenDimensions()
    {
        DisplayMetrics metrics = _context.getResources().getDisplayMetrics();
        return new Dimension(metrics.widthPixels, metrics.heightPixels);
    }

    public Orientation getCurrentOrientation()
    {
        // Any orientation other than landscape, undefined or square included, counts as portrait.
        return _context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? Orientation.LANDSCAPE
                : Orientation.PORTRAIT;
    }

    /**
     * Requests the screen orientation the manifest declares for the activity.
     */
    public void setOrientationFromManifestLock(Activity activity)
    {
        try
        {
            ActivityInfo activityInfo = activity.getPackageManager().getActivityInfo(activity.getComponentName(), 0);
            // screenOrientation is the manifest's android:screenOrientation value. "Unspecified"
            // leaves the choice to the system.
            activity.setRequestedOrientation(activityInfo.screenOrientation);
        }
        catch (PackageManager.NameNotFoundException e)
        {
            throw new IllegalStateException("The manifest does not declare " + activity.getComponentName(), e);
        }
    }

    public String getApplicationId()
    {
        return _context.getPackageName();
    }

    /**
     * The version name of the installed package (null when the manifest gives none).
     */
    public String getMarketingVersion()
    {
        return getPackageInfo().versionName;
    }

    /**
     * The version name and code of the installed package for the About text, or "" when the
     * manifest gives no version name.
     */
    public String getClientVersion()
    {
        PackageInfo packageInfo = getPackageInfo();
        if (packageInfo.versionName == null || packageInfo.versionName.isEmpty())
        {
            return "";
        }
        // For example, version name 3.1 with code 42 gives "v3.1 (42)".
        return "v" + packageInfo.versionName + " (" + packageInfo.versionCode + ")";
    }

    /**
     * An id made once per install and kept in the "DevicePrefs" preferences.
     */
    public synchronized String getDeviceId()
    {
        // The method is synchronized so that two first calls on this singleton cannot each make
        // and keep a different id.
        SharedPreferences preferences = _sharedPreferencesFactory.getSharedPreferences("DevicePrefs", Context.MODE_PRIVATE);
        String deviceId = preferences.getString("deviceId", null);
        if (deviceId == null)
        {
            deviceId = UUID.randomUUID().toString();
            // apply() writes to disk later, but the in-memory preferences already hold the value,
            // so the next call reads it back. If the process dies before the write, the next
            // launch makes a new id.
            preferences.edit().putString("deviceId", deviceId).apply();
        }
        return deviceId;
    }

    public String getDeviceName()
    {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    private PackageInfo getPackageInfo()
    {
        try
        {
            return _context.getPackageManager().getPackageInfo(_context.getPackageName(), 0);
        }
        catch (PackageManager.NameNotFoundException e)
        {
            throw new IllegalStateException("The app's own package is not installed", e);
        }
    }
}
