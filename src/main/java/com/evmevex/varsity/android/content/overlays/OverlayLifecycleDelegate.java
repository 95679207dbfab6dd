package com.evmevex.varsity.android.content.overlays;

import android.app.Activity;

import com.evmevex.varsity.android.content.LoadPriority;
import com.evmevex.varsity.android.content.delegates.ContentLifecycleDelegate;
import com.evmevex.varsity.android.content.delegates.IContentLifecycle;
import com.evmevex.varsity.android.content.overlays.binding.OverlayBindingActionService;
import com.evmevex.varsity.android.debug.log.DpsLog;
import com.evmevex.varsity.android.debug.log.DpsLogCategory;
import com.evmevex.varsity.android.foliomodel.Overlay;
import com.evmevex.varsity.android.folioview.FolioActivity;
import com.evmevex.varsity.android.folioview.controller.WindowLocation;
import com.evmevex.varsity.android.model.Article;
import com.evmevex.varsity.android.signal.Signal;
import com.evmevex.varsity.android.signal.SignalFactory;
import com.evmevex.varsity.android.utils.ActivityLifecycleService;

import java.util.concurrent.Executor;

/**
 * Adds binding-service registration and a cancellable, optionally delayed auto-start to the base
 * content lifecycle.
 */
public class OverlayLifecycleDelegate extends ContentLifecycleDelegate
{
    private final ActivityLifecycleService _activityLifecycleService;
    private OverlayBindingActionService _bindingService;
    private boolean _autoStart;
    private int _autoStartDelay;
    private DelayedStarter _starter;
    private Executor _executor;
    /**
     * The same handler instance is kept so that exactly it can be removed from the paused signal
     * in onExitFar.
     */
    private final Signal.Handler<Activity> _activityPausedHandler;

    public OverlayLifecycleDelegate(IOverlayView content, boolean autoStart, int autoStartDelay, Executor executor, ActivityLifecycleService activityLifecycleService, SignalFactory signalFactory)
    {
        this(content, null, autoStart, autoStartDelay, executor, activityLifecycleService, signalFactory);
    }

    public OverlayLifecycleDelegate(IOverlayView content, OverlayBindingActionService bindingService, boolean autoStart, int autoStartDelay, Executor executor, ActivityLifecycleService activityLifecycleService, SignalFactory signalFactory)
    {
        super(content, LoadPriority.ContentType.OVERLAY, signalFactory);

        _bindingService = bindingService;
        _autoStart = autoStart;
        _autoStartDelay = autoStartDelay;
        _executor = executor;

        // Without a lifecycle service no pause handler is registered, so pausing the activity does
        // not cancel a pending auto-start.
        if(activityLifecycleService != null)
        {
            _activityLifecycleService = activityLifecycleService;
            _activityPausedHandler = new Signal.Handler<Activity>()
            {
                @Override
                public void onDispatch(Activity activity)
                {
                    // Only a paused FolioActivity cancels the auto-start.
                    if(activity instanceof FolioActivity)
                    {
                        cancelAutoStart();
                    }
                }
            };

            _activityLifecycleService.getActivityPausedSignal().add(_activityPausedHandler);
        }
        else
        {
            _activityLifecycleService = null;
            _activityPausedHandler = null;
        }
    }

    /**
     * This constructor never auto-starts: autoStart is false and there is no executor.
     */
    public OverlayLifecycleDelegate(IOverlayView content, OverlayBindingActionService bindingService, SignalFactory signalFactory)
    {
        this(content, bindingService, false, 0, null, null, signalFactory);
    }

    /**
     * Registers the content with the binding service and auto starts it if requested.
     */
    @Override
    public void onInView()
    {
        // Registration happens before the base in-view handling, so bindings can find this view
        // when it is announced.
        registerWithBindingService();

        super.onInView();

        // auto start (if requested)
        autoStart();
    }

    /**
     * When this overlay is auto started (this typically occurs if the autoStart and autoStartDelay
     * parameters are specified in the initializer of this object). This is called after
     * the onInView event has fired and the content is visible.
     */
    public void onAutoStart()
    {
        //
        // Extend and use this method...
        //
    }

    /**
     * Starts the overlay manually (cancels the auto starter).
     */
    public void manuallyStart()
    {
        // Outside IN_VIEW this only logs, and any pending starter is left in place.
        if(_state != IContentLifecycle.LifecycleState.IN_VIEW)
        {
            DpsLog.e(DpsLogCategory.OVERLAYS, "OverlayLifecycleDelegate.manuallyStart(%s) _state(%s) != LifecycleState.IN_VIEW", _content.getClass().getSimpleName(), _state);
        }
        else
        {
            // cancel the auto start (assume we're starting it manually)
            cancelAutoStart();
        }
    }

    @Override
    public void onNear(int index, WindowLocation matrixLocation) {
        // Near and far content still registers, so bindings can reach views not yet on screen.
        registerWithBindingService();

        super.onNear(index, matrixLocation);

        // Moving away from view cancels a start that has not happened yet.
        cancelAutoStart();
    }

    @Override
    public void onFar(int index, WindowLocation matrixLocation) {
        registerWithBindingService();

        super.onFar(index, matrixLocation);

        cancelAutoStart();
    }

    @Override
    public void onExitFar()
    {
        super.onExitFar();

        // After exit the overlay is unregistered and stops listening for activity pauses.
        cancelAutoStart();

        unregisterWithBindingService();

        // remove from the activity paused signal
        if(_activityLifecycleService != null)
        {
            _activityLifecycleService.getActivityPausedSignal().remove(_activityPausedHandler);
        }
    }


    /**
     * Starts the auto-starter (if requested).
     */
    @Override
    public void onFocus()
    {
        super.onFocus();

        autoStart();
    }

    /**
     * Resets the auto-starter.
     */
    @Override
    public void onUnfocus()
    {
        super.onUnfocus();

        resetAutoStart();
    }

    @Override
    public boolean removeVisibilityBlocker(Object blocker) {
        boolean visibilityBlockerRemoved = super.removeVisibilityBlocker(blocker);

        // Removing the last blocker can make canAutoStart true, so the start is retried here.
        autoStart();

        return visibilityBlockerRemoved;
    }

    /**
     * Can auto start return true if we are in view, in focus and don't have visibility blockers
     * @return if auto start can start
     */
    protected boolean canAutoStart()
    {
        return _state == IContentLifecycle.LifecycleState.IN_VIEW && _isFocused && _visibilityBlockers.isEmpty();
    }

    /**
     * Start the auto starter if we're in view, in focus and don't have visibility blockers.
     */
    private void autoStart()
    {
        // A non-null _starter blocks a second starter. It is cleared only by resetAutoStart or a
        // successful cancel, so once a starter has run, auto-start will not fire again until
        // onUnfocus resets it.
        if (_autoStart && _starter == null && canAutoStart())
        {
            // A zero or negative delay starts immediately. Without an executor onAutoStart runs
            // synchronously, inside the onInView, onFocus or removeVisibilityBlocker call.
            if(_autoStartDelay <= 0)
            {
                _starter = new DelayedStarter(0);

                // start right away, on the executor if there is one, otherwise on the current thread
                if(_executor != null)
                {
                    _executor.execute(_starter);
                }
                else
                {
                    _starter.run();
                }
            }
            else
            {
                // start the auto starter
                _starter = new DelayedStarter(_autoStartDelay);
                // A positive delay always goes through the executor.
                _executor.execute(_starter);
            }
        }
    }

    /**
     * Just reset the auto starter (it won't be scheduled to run).
     */
    protected void resetAutoStart()
    {
        // Unlike cancelAutoStart, this drops the starter even if it already ran, so the next focus
        // can auto-start again.
        if(_starter != null)
        {
            // cancel the last auto-start
            _starter.cancel();
            _starter = null;
        }
    }

    /**
     * Cancels the auto starter (if it hasn't started yet).
     */
    private void cancelAutoStart()
    {
        // If the starter already ran, cancel returns false and _starter is kept, which blocks
        // repeat starts.
        if(_starter != null && _starter.cancel())
        {
            // auto-start was successfully canceled
            _starter = null;
        }
    }

    /**
     * Registers the content in given article with the binding service
     */
    private void registerWithBindingService()
    {
        if(_bindingService != null)
        {
            Article article = ((IOverlayView) _content).getArticle();
            Overlay overlay = ((IOverlayView) _content).getData();

            // register the view corresponding to this model
            _bindingService.registerOverlay(article, overlay, _content.getView());
        }
    }

    private void unregisterWithBindingService()
    {
        if(_bindingService != null)
        {
            Article article = ((IOverlayView) _content).getArticle();
            Overlay overlay = ((IOverlayView) _content).getData();

            _bindingService.unregisterOverlay(article, overlay);
        }
    }

    private class DelayedStarter implements Runnable
    {
        private int _delay;
        private boolean _canceled = false;
        private boolean _hasStarted = false;

        public DelayedStarter(int delay)
        {
            _delay = delay;
        }

        @Override
        public synchronized void run()
        {
            // wait releases this object's monitor, so cancel can enter and its notifyAll can end
            // the delay early.
            if(_delay > 0)
            {
                try
                {
                    wait(_delay);
                }
                catch(InterruptedException e)
                {
                    Thread.currentThread().interrupt();
                    return;
                }
            }

            // State and focus are rechecked after the delay; visibility blockers are not rechecked
            // here.
            if(!_canceled && _state == IContentLifecycle.LifecycleState.IN_VIEW && _isFocused)
            {
                _hasStarted = true;
                onAutoStart();
            }
        }

        public synchronized boolean cancel()
        {
            _canceled = true;
            notifyAll();
            // True means this starter has not called onAutoStart and now never will.
            return !_hasStarted;
        }
    }
}
