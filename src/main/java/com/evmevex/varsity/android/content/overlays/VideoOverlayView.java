/*
 * Wraps a VideoView that fills a FrameLayout and drives it through three private steps: play seeks
 * to the position saved in the view model and starts, pause saves the position and halts, and stop
 * closes the tracked playback. Taps, the completion listener, the reading screen's pause signal
 * and the lifecycle delegate's focus, auto-start and exit calls all go through these steps. The
 * _started flag decides whether a play is tracked as a start or a resume. The model's playing
 * flag, restored after focus loss or exit, lets onFocus pick playback back up.
 */
package com.evmevex.varsity.android.content.overlays;

import android.app.Activity;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.VideoView;

import com.evmevex.varsity.android.analytics.overlays.ITrackableOverlay;
import com.evmevex.varsity.android.analytics.overlays.OverlayTracker;
import com.evmevex.varsity.android.analytics.overlays.VideoOverlayTracker;
import com.evmevex.varsity.android.content.delegates.IContentLifecycle;
import com.evmevex.varsity.android.content.overlays.binding.OverlayBindingActionService;
import com.evmevex.varsity.android.foliomodel.Overlay;
import com.evmevex.varsity.android.folioview.FolioActivity;
import com.evmevex.varsity.android.folioview.model.VideoOverlayViewModel;
import com.evmevex.varsity.android.model.Article;
import com.evmevex.varsity.android.model.Orientation;
import com.evmevex.varsity.android.signal.Signal;
import com.evmevex.varsity.android.signal.SignalFactory;
import com.evmevex.varsity.android.utils.ActivityLifecycleService;

/**
 * A video overlay: the video of its view model, played and paused with a tap, or started by
 * itself when the overlay auto-starts. Where it is and whether it plays live in the view model, so
 * a new view of the overlay goes on where the last one was. It pauses when it loses the focus or
 * the reading screen pauses, and stops when its view leaves the window or the video ends.
 * Playback is tracked as a start, pauses, resumes and a stop with the seconds watched.
 */
public class VideoOverlayView implements IOverlayView, ITrackableOverlay
{
    private final Article _article;
    private final VideoOverlayViewModel _model;
    private final VideoOverlayTracker _tracker;
    private final FrameLayout _layout;
    private final VideoView _videoView;
    private final OverlayLifecycleDelegate _lifecycleDelegate;
    /** Between the first play and the stop. */
    private boolean _started;

    public VideoOverlayView(Context context, Article article, VideoOverlayViewModel model, Orientation orientation,
            OverlayBindingActionService bindingService, final ActivityLifecycleService activityLifecycleService, SignalFactory signalFactory)
    {
        _article = article;
        _model = model;
        _tracker = new VideoOverlayTracker(model.getOverlay(), article);

        _layout = new FrameLayout(context);
        _layout.setContentDescription(model.getOverlay().contentDescriptionForAutomation);
        _videoView = new VideoView(context);
        _layout.addView(_videoView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        _videoView.setVideoURI(model.getOverlay().uri);
        _videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
        {
            @Override
            public void onCompletion(MediaPlayer player)
            {
                // The stop reports the full duration as the position reached, and then the saved
                // position goes back to 0 so the next play starts from the beginning.
                stop(_videoView.getDuration());
                _model.setPosition(0);
            }
        });
        _layout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // A tap toggles between pause and a play that is not counted as auto-started.
                if (_videoView.isPlaying())
                {
                    pause();
                }
                else
                {
                    play(false);
                }
            }
        });

        final Signal.Handler<Activity> pausedHandler = new Signal.Handler<Activity>()
        {
            @Override
            public void onDispatch(Activity activity)
            {
                // Only the reading screen's pause matters here, and other activities pausing leave
                // the video playing.
                if (activity instanceof FolioActivity)
                {
                    pause();
                }
            }
        };
        activityLifecycleService.getActivityPausedSignal().add(pausedHandler);

        // The delegate gets the binding service along with the overlay's auto-start flag and
        // delay.
        _lifecycleDelegate = new OverlayLifecycleDelegate(this, bindingService, model.getOverlay().autoStart, model.getOverlay().autoStartDelay,
                AsyncTask.THREAD_POOL_EXECUTOR, activityLifecycleService, signalFactory)
        {
            @Override
            public void onInView()
            {
                super.onInView();
                _tracker.trackView();
            }

            @Override
            public void onFocus()
            {
                super.onFocus();
                // The model's playing flag is what onUnfocus and onExitFar leave behind, so a
                // video that was playing when it left resumes here from its saved position.
                if (_model.isPlaying())
                {
                    VideoOverlayView.this.play(false);
                }
            }

            @Override
            public void onAutoStart()
            {
                // The starter runs on the executor's thread.
                _layout.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // post moves the call onto the thread that owns the views, where the
                        // VideoView may be touched.
                        VideoOverlayView.this.play(true);
                    }
                });
            }

            @Override
            public void onUnfocus()
            {
                super.onUnfocus();
                // Read before pause, because pause clears the model's playing flag.
                boolean playing = _videoView.isPlaying();
                VideoOverlayView.this.pause();
                // A video that loses the focus while it plays goes on when it comes back.
                _model.setPlaying(playing);
            }

            @Override
            public void onExitFar()
            {
                super.onExitFar();
                activityLifecycleService.getActivityPausedSignal().remove(pausedHandler);
                boolean playing = _videoView.isPlaying();
                // Pausing first saves the current position into the model, so the stop on the next
                // line reports where playback really reached. stopPlayback then releases the
                // player.
                VideoOverlayView.this.pause();
                VideoOverlayView.this.stop(_model.getPosition());
                _videoView.stopPlayback();
                // Restored last, because pause and stop both clear it.
                _model.setPlaying(playing);
            }

            @Override
            public IContentLifecycle.ReadyState getReadyState()
            {
                return IContentLifecycle.ReadyState.FULL;
            }
        };
    }

    private void play(boolean autoStarted)
    {
        // A second play while playing does nothing, so a tap and an auto-start cannot track twice.
        if (_videoView.isPlaying())
        {
            return;
        }
        int position = _model.getPosition();
        _videoView.seekTo(position);
        _videoView.start();
        _model.setPlaying(true);
        if (!_started)
        {
            _started = true;
            _tracker.trackStart(autoStarted);
            // Seconds come from integer division, so a position of 30500 ms and a duration of
            // 120000 ms track a start at 30 s with 89 s left. max keeps the remaining time from
            // going negative when the duration is smaller than the position.
            _tracker.trackVideoStart(position / 1000, Math.max(0, _videoView.getDuration() - position) / 1000);
        }
        else
        {
            // Any later play before a stop counts as a resume at the saved position.
            _tracker.trackVideoResume(position / 1000);
        }
    }

    private void pause()
    {
        // When the video is not playing there is nothing to save, so repeated pauses from unfocus
        // and the screen's pause are tracked only once.
        if (!_videoView.isPlaying())
        {
            return;
        }
        _model.setPosition(_videoView.getCurrentPosition());
        _videoView.pause();
        _model.setPlaying(false);
        _tracker.trackVideoPause(_model.getPosition() / 1000);
    }

    /**
     * Ends the tracked playback, which had reached the given position.
     */
    private void stop(int position)
    {
        _model.setPlaying(false);
        // Only a playback that was started is reported, and only once. Clearing _started makes the
        // next play track a new start. The playing flag is cleared either way.
        if (_started)
        {
            _started = false;
            _tracker.trackVideoStop(position / 1000);
            _tracker.trackStop();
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
        return _layout;
    }

    @Override
    public IContentLifecycle getLifecycleDelegate()
    {
        return _lifecycleDelegate;
    }

    @Override
    public boolean setLayerType(int layerType)
    {
        _layout.setLayerType(layerType, null);
        return true;
    }

    /**
     * The video's frames are the player's own memory and are not counted.
     */
    @Override
    public int getMemoryEstimate(IContentLifecycle.LifecycleState state)
    {
        return 0;
    }

    @Override
    public Overlay getData()
    {
        return _model.getOverlay();
    }

    @Override
    public Article getArticle()
    {
        return _article;
    }
}
