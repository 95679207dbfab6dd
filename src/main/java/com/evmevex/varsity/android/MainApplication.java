/*
 * Application subclass that builds the Dagger object graph and gives process-wide static access to
 * the application, its context, the graph and the current activity. onCreate stores the statics
 * before init runs, so code reached during graph setup can already call getApplication or
 * getAppContext. init builds the graph from getModules, injects static fields, then runs the
 * viewer upgrade step. Activities and fragments here inject from getApplicationGraph in their
 * constructors, so they rely on init having finished.
 */
package com.evmevex.varsity.android;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.evmevex.varsity.android.debug.log.DpsLog;
import com.evmevex.varsity.android.debug.log.DpsLogCategory;
import com.evmevex.varsity.android.persistence.UpgradeHelper;
import com.evmevex.varsity.android.utils.ConnectivityBroadcastReceiver;
import com.evmevex.varsity.android.utils.Version;

import dagger.ObjectGraph;

import java.util.Arrays;
import java.util.List;

public class MainApplication extends Application
{

    private static Context _context;
    private static Activity _currentActivity;
    private static MainApplication _application;

    private ObjectGraph _graph;

    public static final Version VIEWER_VERSION = new Version(31, 3, 0);
    public static final Version MINIMUM_PARSEABLE_FORMAT_VERSION = new Version(1, 7);

    @Override
    public void onCreate()
    {
        // Set before init so graph construction and the upgrade step can already reach these
        // statics.
        _context = getApplicationContext();
        _application = this;

        init();
        // The receiver is registered on the application itself, so it receives connectivity
        // changes for the life of the application object.
        registerReceiver(new ConnectivityBroadcastReceiver(), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

        super.onCreate();
    }

    protected void init()
    {
        List<Object> modules = getModules();

        _graph = ObjectGraph.create(modules.toArray());
        // Fills static injection points declared by the modules before the upgrade step runs.
        _graph.injectStatics();

        // Runs synchronously during application start; UpgradeHelper comes from the graph, so this
        // line must follow graph creation.
        getApplicationGraph().get(UpgradeHelper.class).upgradeViewer();
    }

    /**
     * Protected so a subclass can replace the module list that init turns into the graph.
     */
    protected List<Object> getModules()
    {
        return Arrays.<Object>asList(new ApplicationModule(this));
    }

    public static Context getAppContext()
    {
        return _context;
    }

    /**
     * Convenience method to access the currently visible activity.
     *
     * @return The current activity, as last set by setCurrentActivity().
     */
    public static Activity getCurrentActivity()
    {
        // Null until some caller has set it; it is not cleared automatically when that activity
        // goes away.
        return _currentActivity;
    }

    /**
     * Convenience method to set the currently visible activity.
     *
     * @param activity The activity to store as the current activity
     */
    public static void setCurrentActivity(final Activity activity)
    {
        DpsLog.d(DpsLogCategory.ACTIVITY, "MainApplication.setCurrentActivity(): %s", activity);
        _currentActivity = activity;
    }

    public static MainApplication getApplication()
    {
        return _application;
    }

    public static String getResourceString(int resourceId)
    {
        // Depends on the static context set in onCreate, so calling it earlier fails with a null
        // context.
        return getAppContext().getResources().getString(resourceId);
    }

    public ObjectGraph getApplicationGraph()
    {
        return _graph;
    }
}
