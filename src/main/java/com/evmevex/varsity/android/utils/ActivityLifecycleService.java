/*
 * Turns the platform's activity lifecycle callbacks into one signal per event. Constructing the
 * singleton registers a private listener on the application, and each callback dispatches on its
 * matching signal. Created and save-instance-state events carry the activity together with its
 * bundle; the other events carry just the activity. Subscribers reach the resumed, post-resumed,
 * paused and destroyed signals through getters, while the created, started, stopped and
 * save-instance-state signals are dispatched but exposed by no getter here.
 */
package com.evmevex.varsity.android.utils;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.evmevex.varsity.android.MainApplication;
import com.evmevex.varsity.android.signal.Signal;
import com.evmevex.varsity.android.signal.SignalFactory;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class ActivityLifecycleService {

    /**
     * Pairs an activity with the bundle its callback received, so a single signal payload carries
     * both; for onActivityCreated the bundle is null when there is no saved state to restore.
     */
    public static class ActivityBundle {

        public final Activity activity;
        public final Bundle bundle;

        public ActivityBundle(Activity activity_, Bundle bundle_) {
            activity = activity_;
            bundle = bundle_;
        }

    }

    private final SignalFactory.SignalImpl<ActivityBundle> _activityCreatedSignal;
    private final SignalFactory.SignalImpl<Activity> _activityStartedSignal;
    private final SignalFactory.SignalImpl<Activity> _activityResumedSignal;
    private final SignalFactory.SignalImpl<Activity> _activityPostResumedSignal;
    private final SignalFactory.SignalImpl<Activity> _activityPausedSignal;
    private final SignalFactory.SignalImpl<Activity> _activityStoppedSignal;
    private final SignalFactory.SignalImpl<ActivityBundle> _activitySaveInstanceStateSignal;
    private final SignalFactory.SignalImpl<Activity> _activityDestroyedSignal;

    @Inject
    public ActivityLifecycleService(
            final MainApplication application,
            SignalFactory signalFactory) {
        super();

        // The listener is an inner class, so it reaches this instance's signal fields each time
        // the application delivers a callback.
        application.registerActivityLifecycleCallbacks(new ActivityLifecycleCallbackListener());

        // Every event gets its own signal instance, so a subscriber to one event never receives
        // dispatches meant for another.
        _activityCreatedSignal = signalFactory.createSignal();
        _activityStartedSignal = signalFactory.createSignal();
        _activityResumedSignal = signalFactory.createSignal();
        _activityPostResumedSignal = signalFactory.createSignal();
        _activityPausedSignal = signalFactory.createSignal();
        _activityStoppedSignal = signalFactory.createSignal();
        _activitySaveInstanceStateSignal = signalFactory.createSignal();
        _activityDestroyedSignal = signalFactory.createSignal();
    }

    public Signal<Activity> getActivityResumedSignal() {
        return _activityResumedSignal;
    }

    public Signal<Activity> getActivityPostResumedSignal() {
        return _activityPostResumedSignal;
    }

    public Signal<Activity> getActivityPausedSignal() {
        return _activityPausedSignal;
    }

    public Signal<Activity> getActivityDestroyedSignal() {
        return _activityDestroyedSignal;
    }

    private class ActivityLifecycleCallbackListener
            implements Application.ActivityLifecycleCallbacks {

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            _activityCreatedSignal.dispatch(new ActivityBundle(activity, savedInstanceState));
        }

        @Override
        public void onActivityStarted(Activity activity) {
            _activityStartedSignal.dispatch(activity);
        }

        @Override
        public void onActivityResumed(Activity activity) {
            // Post-resumed is always dispatched right after resumed within the same callback, so
            // code attached to it is invoked only after the resumed dispatch call has returned.
            _activityResumedSignal.dispatch(activity);
            _activityPostResumedSignal.dispatch(activity);
        }

        @Override
        public void onActivityPaused(Activity activity) {
            _activityPausedSignal.dispatch(activity);
        }

        @Override
        public void onActivityStopped(Activity activity) {
            _activityStoppedSignal.dispatch(activity);
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            _activitySaveInstanceStateSignal.dispatch(new ActivityBundle(activity, outState));
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            _activityDestroyedSignal.dispatch(activity);
        }


    }

}
