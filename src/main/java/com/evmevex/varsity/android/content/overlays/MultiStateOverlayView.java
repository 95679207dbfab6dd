package com.evmevex.varsity.android.content.overlays;

import android.content.Context;
import android.os.AsyncTask;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.evmevex.varsity.android.analytics.overlays.ITrackableOverlay;
import com.evmevex.varsity.android.analytics.overlays.OverlayStartTracker;
import com.evmevex.varsity.android.analytics.overlays.OverlayTracker;
import com.evmevex.varsity.android.content.delegates.IContentLifecycle;
import com.evmevex.varsity.android.content.overlays.binding.OverlayBindingActionService;
import com.evmevex.varsity.android.foliomodel.MultiStateOverlay;
import com.evmevex.varsity.android.foliomodel.Overlay;
import com.evmevex.varsity.android.foliomodel.parser.OverlayType;
import com.evmevex.varsity.android.model.Article;
import com.evmevex.varsity.android.model.Orientation;
import com.evmevex.varsity.android.signal.SignalFactory;
import com.evmevex.varsity.android.utils.ActivityLifecycleService;
import com.evmevex.varsity.android.utils.concurrent.ThreadUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * A multi-state overlay (a slideshow): a {@link StateView} per state, of which one shows and has
 * the focus. It changes state when a binding action asks (goToState), on a horizontal swipe when
 * the overlay allows it, and while playing, every interval, by the tasks its
 * {@link PlaySlideshowTaskFactory} makes. It plays by itself when it auto-starts; any change the
 * reader makes stops it. The state shown is kept in the data store, so a new view of the overlay
 * (after a rotation, or when the page comes back) shows it again. The overlay is its own view, so
 * the binding service finds it by the view registered for it.
 */
public class MultiStateOverlayView extends FrameLayout implements IOverlayView, ITrackableOverlay
{
    /**
     * Makes the task that, while the overlay plays, shows the next state and schedules itself
     * again.
     */
    static class PlaySlideshowTaskFactory
    {
        PlaySlideshowTaskFactory()
        {
        }

        Runnable createTask(final MultiStateOverlayView view)
        {
            return new Runnable()
            {
                @Override
                public void run()
                {
                    // The task passes itself, so playNextState can tell it from a task that is no
                    // longer current.
                    view.playNextState(this);
                }
            };
        }
    }

    private final Article _article;
    private final MultiStateOverlay _overlay;
    private final IOverlayDataStore _dataStore;
    private final ThreadUtils _threadUtils;
    private final PlaySlideshowTaskFactory _taskFactory;
    private final OverlayStartTracker _tracker;
    private final List<StateView> _stateViews = new ArrayList<>();
    private final ForwardingOverlayLifecycleDelegate _lifecycleDelegate;
    private final GestureDetector _gestureDetector;
    /**
     * Index into both _stateViews and _overlay.states, which hold one entry per state in the same
     * order.
     */
    private int _currentState;
    /**
     * The pending play task, or null when not playing.
     */
    private Runnable _playTask;

    public MultiStateOverlayView(Article article, MultiStateOverlay overlay, IOverlayDataStore dataStore, Context context, Orientation orientation,
            OverlayFactory overlayFactory, ActivityLifecycleService activityLifecycleService, PlaySlideshowTaskFactory taskFactory,
            SignalFactory signalFactory, ThreadUtils threadUtils, OverlayBindingActionService bindingService)
    {
        super(context);
        _article = article;
        _overlay = overlay;
        _dataStore = dataStore;
        _threadUtils = threadUtils;
        _taskFactory = taskFactory;
        _tracker = new OverlayStartTracker(overlay, article, OverlayType.SLIDESHOW);
        setContentDescription(overlay.contentDescriptionForAutomation);

        // Each event is handled here first, then passed to every StateView.
        _lifecycleDelegate = new ForwardingOverlayLifecycleDelegate(this, bindingService, overlay.autoStart, overlay.autoStartDelay,
                AsyncTask.THREAD_POOL_EXECUTOR, activityLifecycleService, signalFactory)
        {
            @Override
            public void onInView()
            {
                super.onInView();
                _tracker.trackView();
            }

            @Override
            public void onAutoStart()
            {
                // The starter runs on the executor's thread.
                _threadUtils.runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        MultiStateOverlayView.this.play();
                    }
                });
            }

            @Override
            public void onUnfocus()
            {
                super.onUnfocus();
                // Losing the focus or going far stops the slideshow, and the stop is tracked.
                MultiStateOverlayView.this.stop();
                _tracker.trackStop();
            }

            @Override
            public void onExitFar()
            {
                super.onExitFar();
                MultiStateOverlayView.this.stop();
                _tracker.trackStop();
            }
        };

        for (MultiStateOverlay.State state : overlay.states)
        {
            // The states share this overlay's tracker.
            StateView stateView = overlayFactory.createStateView(context, article, state, dataStore, orientation, _tracker);
            addView(stateView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            _stateViews.add(stateView);
            _lifecycleDelegate.addChild(stateView);
        }
        // The stored state id, or state 0 when nothing is stored or the id is no longer among the
        // states.
        _currentState = Math.max(0, indexOfState(dataStore.getOverlayData(article, overlay.id)));
        for (int i = 0; i < _stateViews.size(); i++)
        {
            // Only the current state is visible, so only it gets the focus the delegate forwards.
            _stateViews.get(i).setVisibility(i == _currentState ? View.VISIBLE : View.INVISIBLE);
        }

        _gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener()
        {
            @Override
            public boolean onDown(MotionEvent event)
            {
                return true;
            }

            @Override
            public boolean onFling(MotionEvent start, MotionEvent end, float velocityX, float velocityY)
            {
                // A mostly vertical fling, or fewer than two states, is not taken as a swipe.
                if (Math.abs(velocityX) <= Math.abs(velocityY) || _stateViews.size() < 2)
                {
                    return false;
                }
                // A swipe to the left brings the next state, as turning a page does.
                int next = _currentState + (velocityX < 0 ? 1 : -1);
                if (_overlay.loop)
                {
                    // Wraps at either end: with 4 states, -1 becomes 3 and 4 becomes 0. Without
                    // looping, a swipe past either end is still consumed but changes nothing.
                    next = (next + _stateViews.size()) % _stateViews.size();
                }
                if (next >= 0 && next < _stateViews.size())
                {
                    changeStateByReader(next);
                }
                return true;
            }
        });
    }

    /**
     * Shows the state with the given id, as the reader's doing; an unknown id changes nothing.
     */
    public void goToState(String stateId)
    {
        int index = indexOfState(stateId);
        if (index >= 0)
        {
            changeStateByReader(index);
        }
    }

    /**
     * Watches every touch for a swipe while the states' own overlays still get their touches; the
     * overlay then keeps the gesture from the views around it.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event)
    {
        // Without swipes, children and the views around handle touches as usual.
        if (!_overlay.swipeEnabled)
        {
            return super.dispatchTouchEvent(event);
        }
        _gestureDetector.onTouchEvent(event);
        // Android clears this request at the start of each gesture, so it is made again on every
        // ACTION_DOWN; otherwise the views around could take a swipe meant for the states.
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN && getParent() != null)
        {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        super.dispatchTouchEvent(event);
        // The event is reported handled even when no child took it, so the rest of the gesture
        // keeps reaching the detector.
        return true;
    }

    /**
     * Takes an Object because the data store returns one; null or a value that is not an id of a
     * state gives -1. State ids must not be null.
     */
    private int indexOfState(Object stateId)
    {
        for (int i = 0; i < _overlay.states.size(); i++)
        {
            if (_overlay.states.get(i).id.equals(stateId))
            {
                return i;
            }
        }
        return -1;
    }

    private void changeStateByReader(int index)
    {
        // A change by the reader stops playing and is tracked as a start that is not automatic,
        // even when the state asked for is the one shown.
        stop();
        _tracker.trackStart(false);
        showState(index);
    }

    private void showState(int index)
    {
        // Asking for the state shown changes neither visibility, focus nor the store.
        if (index == _currentState)
        {
            return;
        }
        StateView previous = _stateViews.get(_currentState);
        StateView next = _stateViews.get(index);
        previous.setVisibility(View.INVISIBLE);
        next.setVisibility(View.VISIBLE);
        // The focus moves only while the overlay has it; otherwise the next onFocus reaches the
        // visible state.
        if (_lifecycleDelegate.isFocused())
        {
            previous.getLifecycleDelegate().onUnfocus();
            next.getLifecycleDelegate().onFocus();
        }
        _currentState = index;
        // The id is stored rather than the index, and a new view of the overlay shows that state
        // again.
        _dataStore.setOverlayData(_article, _overlay.id, _overlay.states.get(index).id);
    }

    /**
     * Plays from the state shown, if there is another state to go to and the overlay is still in
     * view with the focus.
     */
    private void play()
    {
        // An auto-start that arrives after the overlay lost the focus or left the view does
        // nothing, and a second play while one is pending is ignored.
        if (_playTask != null || _stateViews.size() < 2 || !_lifecycleDelegate.isInView() || !_lifecycleDelegate.isFocused())
        {
            return;
        }
        _tracker.trackStart(true);
        _playTask = _taskFactory.createTask(this);
        // The first change comes one interval after play starts.
        _threadUtils.postOnUiThread(_playTask, _overlay.interval, true);
    }

    /**
     * Run by a task of the factory: shows the next state and, unless that was the last one of a
     * slideshow that does not loop, schedules the task again.
     */
    void playNextState(Runnable task)
    {
        // A task that stop cleared or a later play replaced does nothing if it still runs.
        if (task != _playTask)
        {
            return;
        }
        // With 3 states and no loop: 0, 1, 2, then stop. Playing from the last state wraps to
        // state 0 first.
        int next = (_currentState + 1) % _stateViews.size();
        showState(next);
        if (_overlay.loop || next < _stateViews.size() - 1)
        {
            _threadUtils.postOnUiThread(task, _overlay.interval, true);
        }
        else
        {
            _playTask = null;
        }
    }

    private void stop()
    {
        if (_playTask != null)
        {
            // Clearing _playTask also makes a run of the old task that still arrives do nothing.
            _threadUtils.removeUiThreadRunnable(_playTask);
            _playTask = null;
        }
    }

    @Override
    public OverlayTracker getTracker()
    {
        return _tracker;
    }

    @Override
    public View getView()
    {
        return this;
    }

    @Override
    public IContentLifecycle getLifecycleDelegate()
    {
        return _lifecycleDelegate;
    }

    @Override
    public boolean setLayerType(int layerType)
    {
        // The View overload, without a paint.
        setLayerType(layerType, null);
        return true;
    }

    @Override
    public int getMemoryEstimate(IContentLifecycle.LifecycleState state)
    {
        // Every state counts, hidden or not, since all of them follow the overlay's lifecycle.
        int estimate = 0;
        for (StateView stateView : _stateViews)
        {
            estimate += stateView.getMemoryEstimate(state);
        }
        return estimate;
    }

    @Override
    public Overlay getData()
    {
        return _overlay;
    }

    @Override
    public Article getArticle()
    {
        return _article;
    }
}
