package com.adobe.reader;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.Debug;
import android.util.Log;

import com.evmevex.varsity.android.foliomodel.Dimension;
import com.evmevex.varsity.android.image.BitmapPool;
import com.evmevex.varsity.android.utils.DeviceUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import javax.inject.Inject;

/**
 * The ARApp class provides utility functions relevant to the app that may be called from different parts of the code.
 * It is also used for storing global state, information, method attributes/etc.
 */
public class ARApp {
    @Inject static DeviceUtils _deviceUtils;

    /**
     * Built in init from the injected _bitmapPool, so static injection must have run before init;
     * until init runs, getBitmapPool returns null.
     */
    private static ARBitmapPool _arBitmapPool = null;
    @Inject static BitmapPool _bitmapPool;

    private static final double PRE_HONEYCOMB_MAX_HEAP_LIMIT = 0.7;
    private static final double POST_HONEYCOMB_MAX_HEAP_LIMIT = 0.8;

    /**
     * Zero means not yet computed; getMaxHeapLimit fills it on first call and then keeps it for
     * the life of the process.
     */
    private static double sMaxHeapLimit = 0;

    private static final String NEXUS_7 = "Nexus 7";


    private static Context _context = null;

    public static void init(Context context) {
        _context = context;
        // Wraps whatever _bitmapPool holds at this moment; injecting a new pool later does not
        // reach this wrapper.
        _arBitmapPool = new ARBitmapPool(_bitmapPool);
    }

    public static void close() {
        // Throws NullPointerException if init was never called.
        _arBitmapPool.clear();
        _context = null;
    }


    /**
     *
     * @return application context. Utility functions not related to any Activity may require an application context.
     *         This is available only if ARApp.init has been called before.
     */
    public final static Context getAppContext() {
        if (_context == null) {
            Log.e("ARApp", "NULL context");
            return null;
        } else
            return _context.getApplicationContext();
    }



    /**
     * First-launch tracking is not supported.
     *
     * @return always false
     */
    public static boolean checkAndUpdateFirstLaunch() {
        return false;
    }


    /**
     * @return current memory usage in kilobytes
     */
    public static int getCurrentMemoryUsage() {
        int [] pids = new int[1];
        pids[0] = android.os.Process.myPid();

        // getAppContext returns null before init, so this dereference fails if init has not run.
        ActivityManager mgr = ((ActivityManager) getAppContext().getSystemService(Context.ACTIVITY_SERVICE));
        Debug.MemoryInfo[] memInfo = mgr.getProcessMemoryInfo(pids);

        int memUsage = 0;

        // On API 14 and above only the Dalvik share is reported; below that it is total PSS minus
        // native PSS. For example, total 30000 and native 8000 give 22000.
        if (runningOnICSOrAbove()) {
            memUsage = memInfo[0].dalvikPss;
        } else {
            int totalPss = memInfo[0].getTotalPss();
            memUsage = totalPss - memInfo[0].nativePss;
        }

        Log.d("ARApp.getCurrentMemoryUsage", "memUsage = " + memUsage +
                "  dalvikPss = " + memInfo[0].dalvikPss +
                "  otherPss = " + memInfo[0].otherPss +
                "  nativePss = " + memInfo[0].nativePss +
                "  totalPss = " + memInfo[0].getTotalPss());

        return memUsage;
    }

    public static boolean runningOnHoneycombOrAbove() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }

    public static boolean isNexus7() {
        return Build.MODEL.equalsIgnoreCase(NEXUS_7);
    }

    /**
     * This is the maximum heap size that we will use for the application.
     */
    public static double getMaxHeapLimit() {

        // The memory class is an integer in megabytes; multiplying by 1024 gives kilobytes,
        // matching getCurrentMemoryUsage. A memory class of 64 on API 11+ gives 64 * 1024 * 0.8 =
        // 52428.8.
        if (sMaxHeapLimit == 0) {
            int memoryLimit = getMemoryClass();
            if (runningOnHoneycombOrAbove()) {
                sMaxHeapLimit = memoryLimit * 1024 * POST_HONEYCOMB_MAX_HEAP_LIMIT;
            } else {
                sMaxHeapLimit = memoryLimit * 1024 * PRE_HONEYCOMB_MAX_HEAP_LIMIT;
            }

            Log.d("MemoryLog ARApp.getMaxHeapLimit", "Actual heap limit = " + memoryLimit +
                    "  maxHeapLimit = " + sMaxHeapLimit + "  API level = " + Build.VERSION.SDK_INT);
        }

        return sMaxHeapLimit;
    }

    /**
     * Returns the maximum memory available to the process for heap allocations, using the large memory class
     * where available.
     */
    private static int getMemoryClass () {
        ActivityManager am = ((ActivityManager) getAppContext().getSystemService(Context.ACTIVITY_SERVICE));
        int memoryClass = am.getMemoryClass();

        int largeMemoryClass = memoryClass;
        if (runningOnHoneycombOrAbove()) {
            // Fall back to the normal memory class if the large one can't be queried
            try {
                // Looked up by reflection so the class still links on older platforms; any failure
                // leaves largeMemoryClass equal to the normal memory class.
                Method method = ActivityManager.class.getMethod("getLargeMemoryClass");
                // A null result from the call would make this unboxing cast throw
                // NullPointerException, and that case is not caught here.
                largeMemoryClass = (Integer)method.invoke(am);
            } catch (NoSuchMethodException e) {
            } catch (IllegalArgumentException e) {
            } catch (IllegalAccessException e) {
            } catch (InvocationTargetException e) {
            }
        }

        Log.d("MemoryLog ARApp.getMemoryClass", "Memory class = " + memoryClass + "  Large memory class = " + largeMemoryClass);

        return largeMemoryClass;
    }

    public static boolean runningOnICSOrAbove() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
    }


    public static void setViewModePreference(int mode) {
    }
    public static int getViewModePreference() {
            // Fixed value; setViewModePreference stores nothing, so this never changes.
            return 2;
    }

    public static void setNightModePreference(boolean setNightMode) {
    }

    public static boolean getNightModePreference() {
        return false;
    }

    public static ARBitmapPool getBitmapPool() {
        return _arBitmapPool;
    }

    /**
     * This function will return the usable device screen dimensions.
     *
     * @return screen dimensions
     */
    public static Dimension getDeviceScreenDimension() {
        // Throws NullPointerException if static injection has not filled _deviceUtils.
        return _deviceUtils.getUsableScreenDimensions();
    }
}
