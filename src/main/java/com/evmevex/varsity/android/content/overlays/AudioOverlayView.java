/*
 * Plays an audio overlay's sound and toggles it with a single image button. play() creates a
 * MediaPlayer, tells the media playback manager (which stops other sources), prepares the player
 * asynchronously, records itself in the static _playingView, takes the audio focus, registers the
 * media-button and "becoming noisy" receivers, tracks the start and shows the pause image. stop()
 * undoes each of these steps and shows the play image again. The non-null _player is the single
 * playing flag that both methods check, so either one can be called any number of times. The
 * lifecycle delegate adds the auto-start, unfocus and exit-far triggers.
 */
package com.evmevex.varsity.android.content.overlays;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.evmevex.varsity.android.MainApplication;
import com.evmevex.varsity.android.R;
import com.evmevex.varsity.android.analytics.overlays.ITrackableOverlay;
import com.evmevex.varsity.android.analytics.overlays.OverlayStartTracker;
import com.evmevex.varsity.android.analytics.overlays.OverlayTracker;
import com.evmevex.varsity.android.content.MediaPlaybackManager;
import com.evmevex.varsity.android.content.delegates.IContentLifecycle;
import com.evmevex.varsity.android.content.overlays.binding.OverlayBindingActionService;
import com.evmevex.varsity.android.debug.log.DpsLog;
import com.evmevex.varsity.android.debug.log.DpsLogCategory;
import com.evmevex.varsity.android.foliomodel.AudioOverlay;
import com.evmevex.varsity.android.foliomodel.Overlay;
import com.evmevex.varsity.android.foliomodel.parser.OverlayType;
import com.evmevex.varsity.android.image.BitmapFactory;
import com.evmevex.varsity.android.image.RefCountedBitmap;
import com.evmevex.varsity.android.instantviewing.InstantViewingUtils;
import com.evmevex.varsity.android.model.Article;
import com.evmevex.varsity.android.model.Orientation;
import com.evmevex.varsity.android.signal.SignalFactory;
import com.evmevex.varsity.android.utils.ActivityLifecycleService;
import com.evmevex.varsity.android.utils.BitmapUtils;
import com.evmevex.varsity.android.utils.MediaUtils;
import com.evmevex.varsity.android.utils.concurrent.BackgroundExecutor;
import com.evmevex.varsity.android.utils.concurrent.ThreadUtils;

import java.io.IOException;

/**
 * An audio overlay: a play button that plays the overlay's sound with a new MediaPlayer and stops
 * it with the next tap; it also plays by itself when it auto-starts. It plays through the media
 * playback manager, so starting it stops the media that played before, and the reading screen
 * stops it when it goes to the background. It also stops when it ends, when the overlay loses the
 * focus or leaves the window, when another app takes the audio focus, when headphones are
 * unplugged (the "becoming noisy" broadcast) and when a headset's media button is pressed. The
 * button shows the overlay's play image while stopped and its pause image while playing, or the
 * app's own; the overlay's images are held until the view leaves the window. Playing is tracked
 * as a start and a stop.
 */
public class AudioOverlayView implements IOverlayView, ITrackableOverlay
{
    /**
     * Stops the audio overlay that plays when a media button is pressed. The system builds it from
     * the manifest, so it finds the playing overlay through a static field.
     */
    public static class MediaButtonReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // The extra may be missing, so a null event is ignored rather than dereferenced.
            KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
            // A press sends a down event and then an up event; acting only on ACTION_UP stops the
            // overlay once per press.
            if (_playingView != null && event != null && event.getAction() == KeyEvent.ACTION_UP)
            {
                // stop() clears _playingView, so a later press with nothing playing does nothing.
                _playingView.stop();
            }
        }
    }

    /** The audio overlay that plays; read and written on the main thread. */
    private static AudioOverlayView _playingView;

    private final Article _article;
    private final AudioOverlay _overlay;
    private final ThreadUtils _threadUtils;
    private final MediaUtils _mediaUtils;
    private final BitmapUtils _bitmapUtils;
    private final MediaPlaybackManager _mediaPlaybackManager;
    private final OverlayStartTracker _tracker;
    private final ImageView _button;
    /**
     * Null when the overlay has no image of that kind, or after releaseImages(); showButton then
     * falls back to the app's drawables.
     */
    private RefCountedBitmap _playBitmap;
    private RefCountedBitmap _pauseBitmap;
    private final OverlayLifecycleDelegate _lifecycleDelegate;
    private final MediaButtonReceiver _mediaButtonReceiver = new MediaButtonReceiver();
    /**
     * Given to the manager so that starting another source stops this overlay; it calls the
     * guarded stop(), so a stale call does no harm.
     */
    private final Runnable _stopper = new Runnable()
    {
        @Override
        public void run()
        {
            stop();
        }
    };
    private final BroadcastReceiver _noisyReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            AudioOverlayView.this.stop();
        }
    };
    private final AudioManager.OnAudioFocusChangeListener _audioFocusListener = new AudioManager.OnAudioFocusChangeListener()
    {
        @Override
        public void onAudioFocusChange(int focusChange)
        {
            // Focus losses (permanent, transient and "can duck") are negative and gains are
            // positive, so every kind of loss stops playback instead of lowering the volume.
            if (focusChange < 0)
            {
                // Posted to the main thread because stop() changes the button and the static
                // _playingView, which are used only there.
                _threadUtils.runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        stop();
                    }
                });
            }
        }
    };
    /**
     * Non-null exactly from a successful play() until the next stop().
     */
    private MediaPlayer _player;

    /**
     * The instant viewing helpers are handed over by the overlay factory; this view does not need
     * them.
     */
    public AudioOverlayView(Context context, Article article, AudioOverlay overlay, Orientation orientation, OverlayBindingActionService bindingService,
            BackgroundExecutor executor, ActivityLifecycleService activityLifecycleService, ThreadUtils threadUtils, MediaUtils mediaUtils,
            MediaPlaybackManager mediaPlaybackManager, InstantViewingUtils instantViewingUtils, BitmapFactory bitmapFactory, BitmapUtils bitmapUtils,
            SignalFactory signalFactory)
    {
        _article = article;
        _overlay = overlay;
        _threadUtils = threadUtils;
        _mediaUtils = mediaUtils;
        _bitmapUtils = bitmapUtils;
        _mediaPlaybackManager = mediaPlaybackManager;
        _tracker = new OverlayStartTracker(overlay, article, OverlayType.AUDIO);

        // Decoded once, here; after releaseImages() they stay null, so a view reused after leaving
        // the window shows the app's images.
        _playBitmap = overlay.playImage != null ? bitmapFactory.decodeFile(overlay.playImage.getPath()) : null;
        _pauseBitmap = overlay.pauseImage != null ? bitmapFactory.decodeFile(overlay.pauseImage.getPath()) : null;
        _button = new ImageView(context);
        _button.setScaleType(ImageView.ScaleType.FIT_CENTER);
        _button.setContentDescription(overlay.contentDescriptionForAutomation);
        // Starts in the stopped state, with the play image.
        showButton(false);
        _button.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // The tap toggles: it stops while a player exists and otherwise starts a
                // non-auto-started playback.
                if (_player != null)
                {
                    stop();
                }
                else
                {
                    play(false);
                }
            }
        });

        _lifecycleDelegate = new OverlayLifecycleDelegate(this, bindingService, overlay.autoStart, overlay.autoStartDelay, executor,
                activityLifecycleService, signalFactory)
        {
            @Override
            public void onInView()
            {
                super.onInView();
                // Counts a view each time the overlay comes on screen, before any playback.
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
                        AudioOverlayView.this.play(true);
                    }
                });
            }

            @Override
            public void onUnfocus()
            {
                super.onUnfocus();
                // Sound must not go on once the reader moves away from the overlay.
                AudioOverlayView.this.stop();
            }

            @Override
            public void onExitFar()
            {
                super.onExitFar();
                // Stops first, so the button no longer needs the bitmaps that are released next.
                AudioOverlayView.this.stop();
                AudioOverlayView.this.releaseImages();
            }

            @Override
            public IContentLifecycle.ReadyState getReadyState()
            {
                // The button needs nothing loaded before it can be shown, since the app's
                // drawables stand in for missing images, so it is always fully ready.
                return IContentLifecycle.ReadyState.FULL;
            }
        };
    }

    private void releaseImages()
    {
        _button.setImageDrawable(null);
        if (_playBitmap != null)
        {
            _playBitmap.release();
            _playBitmap = null;
        }
        if (_pauseBitmap != null)
        {
            _pauseBitmap.release();
            _pauseBitmap = null;
        }
    }

    private void showButton(boolean playing)
    {
        // While playing, the button offers to pause. For example, an overlay that has a play image
        // but no pause image shows its own play image while stopped and the app's pause drawable
        // while playing.
        RefCountedBitmap bitmap = playing ? _pauseBitmap : _playBitmap;
        if (bitmap != null)
        {
            _button.setImageBitmap(bitmap.getBitmap());
        }
        else
        {
            _button.setImageResource(playing ? R.drawable.overlay_audio_pause : R.drawable.overlay_audio_play);
        }
    }

    private void play(boolean autoStarted)
    {
        // Guards against a second start, such as an auto-start that arrives after a tap has
        // already started playback.
        if (_player != null)
        {
            return;
        }
        MediaPlayer player = _mediaUtils.getMediaPlayer();
        try
        {
            // On failure the new player is released and nothing else is changed: the manager is
            // not told, no focus is taken and the button keeps its play image.
            player.setDataSource(_button.getContext(), _overlay.uri);
        }
        catch (IOException | RuntimeException e)
        {
            DpsLog.e(DpsLogCategory.OVERLAYS, e, "AudioOverlayView cannot play %s of %s", _overlay.uri, _overlay.id);
            player.release();
            return;
        }
        // Called before _playingView is set, because the manager runs the other sources' stoppers
        // right away; a previously playing audio overlay clears _playingView in its stop(), and
        // only then does this view take the field.
        _mediaPlaybackManager.onPlaybackStarted(this, _stopper);
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener()
        {
            @Override
            public void onPrepared(MediaPlayer preparedPlayer)
            {
                // Playback begins only once asynchronous preparation has finished, not when
                // prepareAsync returns.
                preparedPlayer.start();
            }
        });
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
        {
            @Override
            public void onCompletion(MediaPlayer completedPlayer)
            {
                // The end of the sound goes through the same stop() as a tap, so the player is
                // released and the play image comes back.
                stop();
            }
        });
        // Asynchronous, so that preparing the source does not block the main thread.
        player.prepareAsync();
        _player = player;
        _playingView = this;

        // Asks for lasting focus on the music stream; the result is not checked, and a later loss
        // reaches _audioFocusListener.
        _mediaUtils.getAudioManager().requestAudioFocus(_audioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        _mediaUtils.registerMediaButtonEventReceiver(_mediaButtonReceiver);
        _mediaUtils.registerAudioBecomingNoisyReceiver(_noisyReceiver);
        // Records whether the reader started playback or the overlay started by itself.
        _tracker.trackStart(autoStarted);
        showButton(true);
    }

    private void stop()
    {
        if (_player == null)
        {
            return;
        }
        // Released first and then cleared, so the stop() calls that follow from the manager,
        // completion, focus loss or unfocus all return at the guard.
        _player.release();
        _player = null;
        _playingView = null;
        // Removes this source so that the manager's stopAll does not run _stopper again.
        _mediaPlaybackManager.onPlaybackStopped(this);

        // Undoes, one by one, the registrations that play() made.
        _mediaUtils.getAudioManager().abandonAudioFocus(_audioFocusListener);
        _mediaUtils.unregisterMediaButtonEventReceiver(_mediaButtonReceiver);
        MainApplication.getAppContext().unregisterReceiver(_noisyReceiver);
        _tracker.trackStop();
        showButton(false);
    }

    @Override
    public OverlayTracker getTracker()
    {
        return _tracker;
    }

    @Override
    public View getView()
    {
        return _button;
    }

    @Override
    public IContentLifecycle getLifecycleDelegate()
    {
        return _lifecycleDelegate;
    }

    @Override
    public boolean setLayerType(int layerType)
    {
        _button.setLayerType(layerType, null);
        return true;
    }

    /**
     * The overlay's own button images.
     */
    @Override
    public int getMemoryEstimate(IContentLifecycle.LifecycleState state)
    {
        // Does not depend on the state: it sums whichever of the two bitmaps are still held, and
        // is 0 when the overlay has no images or once they have been released.
        int estimate = 0;
        for (RefCountedBitmap bitmap : new RefCountedBitmap[] { _playBitmap, _pauseBitmap })
        {
            if (bitmap != null)
            {
                estimate += _bitmapUtils.getEstimatedBitmapSizeInBytes(bitmap.getBitmap().getWidth(), bitmap.getBitmap().getHeight());
            }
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
