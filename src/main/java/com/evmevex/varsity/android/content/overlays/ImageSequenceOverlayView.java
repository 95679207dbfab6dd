/*
 * Plays a list of frame files in a single ImageView by posting an advance task on the view's own
 * message queue, one frame period apart. _frame is the index shown, _playing tells whether a step
 * is pending, and _bitmap holds the decoded frame. The lifecycle delegate drives it: coming into
 * view decodes the current frame, and auto-start and taps call play. Losing the focus or leaving
 * the far range calls pause, and leaving the far range also recycles the bitmap. Frame changes and
 * bitmap work run on the main thread, through the view's handler or its click listener.
 */
package com.evmevex.varsity.android.content.overlays;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;

import com.evmevex.varsity.android.analytics.overlays.ITrackableOverlay;
import com.evmevex.varsity.android.analytics.overlays.OverlayStartTracker;
import com.evmevex.varsity.android.analytics.overlays.OverlayTracker;
import com.evmevex.varsity.android.content.delegates.IContentLifecycle;
import com.evmevex.varsity.android.debug.log.DpsLog;
import com.evmevex.varsity.android.debug.log.DpsLogCategory;
import com.evmevex.varsity.android.foliomodel.ImageSequenceOverlay;
import com.evmevex.varsity.android.foliomodel.Overlay;
import com.evmevex.varsity.android.foliomodel.parser.OverlayType;
import com.evmevex.varsity.android.model.Article;
import com.evmevex.varsity.android.model.Orientation;
import com.evmevex.varsity.android.signal.SignalFactory;
import com.evmevex.varsity.android.utils.ActivityLifecycleService;
import com.evmevex.varsity.android.utils.BitmapUtils;

/**
 * An image sequence: its frames shown in turn, at the overlay's frame rate, scaled into the
 * overlay's frame. A tap plays or pauses it; it plays by itself when it auto-starts, and pauses
 * when it loses the focus. The frame shown is decoded on the main thread into the bitmap of the
 * frame before, which exists only while the overlay is in view.
 */
public class ImageSequenceOverlayView implements IOverlayView, ITrackableOverlay
{
    private final Article _article;
    private final ImageSequenceOverlay _overlay;
    private final BitmapUtils _bitmapUtils;
    private final OverlayStartTracker _tracker;
    private final ImageView _imageView;
    private final OverlayLifecycleDelegate _lifecycleDelegate;
    private final Runnable _advanceTask;
    private Bitmap _bitmap;
    private int _frame;
    private boolean _playing;

    public ImageSequenceOverlayView(Article article, ImageSequenceOverlay overlay, Context context, Orientation orientation, BitmapUtils bitmapUtils,
            ActivityLifecycleService activityLifecycleService)
    {
        _article = article;
        _overlay = overlay;
        _bitmapUtils = bitmapUtils;
        _tracker = new OverlayStartTracker(overlay, article, OverlayType.IMAGE_SEQUENCE);

        _imageView = new ImageView(context);
        _imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        _imageView.setContentDescription(overlay.contentDescriptionForAutomation);
        _imageView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // A tap toggles playback; a start made by a tap is tracked as not auto-started.
                if (_playing)
                {
                    pause();
                }
                else
                {
                    play(false);
                }
            }
        });
        _advanceTask = new Runnable()
        {
            @Override
            public void run()
            {
                advance();
            }
        };

        _lifecycleDelegate = new OverlayLifecycleDelegate(this, overlay.autoStart, overlay.autoStartDelay, AsyncTask.THREAD_POOL_EXECUTOR,
                activityLifecycleService, new SignalFactory())
        {
            @Override
            public void onInView()
            {
                super.onInView();
                _tracker.trackView();
                // Decodes the frame it stopped at (0 the first time), since onExitFar may have
                // freed the bitmap.
                showFrame(_frame);
            }

            @Override
            public void onAutoStart()
            {
                // The starter runs on the executor's thread.
                _imageView.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        ImageSequenceOverlayView.this.play(true);
                    }
                });
            }

            @Override
            public void onUnfocus()
            {
                super.onUnfocus();
                // Pausing keeps _frame, so the next play goes on from the same frame.
                ImageSequenceOverlayView.this.pause();
                _tracker.trackStop();
            }

            @Override
            public void onExitFar()
            {
                super.onExitFar();
                ImageSequenceOverlayView.this.pause();
                _tracker.trackStop();
                // The view lets go of the bitmap before it is recycled, so it never draws a
                // recycled one; the null _bitmap then makes the next decode start without reuse.
                _imageView.setImageBitmap(null);
                if (_bitmap != null)
                {
                    _bitmap.recycle();
                    _bitmap = null;
                }
            }

            @Override
            public IContentLifecycle.ReadyState getReadyState()
            {
                // Reports ready at once, even before any frame is decoded.
                return IContentLifecycle.ReadyState.FULL;
            }
        };
    }

    private void play(boolean autoStarted)
    {
        // With fewer than two frames there is nothing to step to; this also keeps advance from
        // taking a modulo by zero.
        if (_playing || _overlay.frames.size() < 2)
        {
            return;
        }
        _playing = true;
        _tracker.trackStart(autoStarted);
        // A sequence that played to its end starts again.
        if (!_overlay.loop && _frame == _overlay.frames.size() - 1)
        {
            // Trace with four frames and no loop: play at frame 3 rewinds to 0 before the first
            // step.
            showFrame(0);
        }
        // The first step waits one frame period, so the frame shown gets its full time.
        _imageView.postDelayed(_advanceTask, frameMillis());
    }

    private void pause()
    {
        _playing = false;
        // Drops any step still queued; advance also checks _playing, so a step that runs after
        // this does nothing.
        _imageView.removeCallbacks(_advanceTask);
    }

    private void advance()
    {
        if (!_playing)
        {
            return;
        }
        // Trace with four frames: steps go 1, 2, 3, and with loop they wrap from 3 to 0.
        int next = (_frame + 1) % _overlay.frames.size();
        showFrame(next);
        // Without loop, reaching the last index (3 of four frames) ends playing and posts nothing
        // more.
        if (_overlay.loop || next < _overlay.frames.size() - 1)
        {
            _imageView.postDelayed(_advanceTask, frameMillis());
        }
        else
        {
            _playing = false;
        }
    }

    private long frameMillis()
    {
        // At 24 frames per second this is 1000 / 24 = 41 ms; a rate of 0 or below is clamped to 1,
        // giving 1000 ms.
        return 1000L / Math.max(1, _overlay.framesPerSecond);
    }

    private void showFrame(int frame)
    {
        // An empty frame list leaves the view and _frame unchanged.
        if (_overlay.frames.isEmpty())
        {
            return;
        }
        // _frame is set before decoding, so a frame that fails to decode still counts as shown and
        // playback moves past it.
        _frame = frame;
        String path = _overlay.frames.get(frame).getPath();
        Bitmap bitmap;
        try
        {
            // Asks the decoder to reuse the previous frame's bitmap; when that is refused with
            // IllegalArgumentException, the catch decodes into a new one.
            bitmap = BitmapFactory.decodeFile(path, _bitmapUtils.createOptionsToRecycle(_bitmap, 1));
        }
        catch (IllegalArgumentException e)
        {
            // The frame does not fit the bitmap of the one before.
            bitmap = BitmapFactory.decodeFile(path, _bitmapUtils.createOptionsToRecycle(null, 1));
        }
        // On a failed decode the previous bitmap stays on screen and stays in _bitmap.
        if (bitmap == null)
        {
            DpsLog.w(DpsLogCategory.OVERLAYS, "ImageSequenceOverlayView cannot decode frame %s of %s", path, _overlay.id);
            return;
        }
        _bitmap = bitmap;
        _imageView.setImageBitmap(bitmap);
    }

    @Override
    public OverlayTracker getTracker()
    {
        return _tracker;
    }

    @Override
    public View getView()
    {
        return _imageView;
    }

    @Override
    public IContentLifecycle getLifecycleDelegate()
    {
        return _lifecycleDelegate;
    }

    @Override
    public boolean setLayerType(int layerType)
    {
        _imageView.setLayerType(layerType, null);
        return true;
    }

    /**
     * One frame's bitmap, while in view.
     */
    @Override
    public int getMemoryEstimate(IContentLifecycle.LifecycleState state)
    {
        // Outside IN_VIEW, or before any frame is decoded, nothing is counted.
        if (state != IContentLifecycle.LifecycleState.IN_VIEW || _bitmap == null)
        {
            return 0;
        }
        return _bitmapUtils.getEstimatedBitmapSizeInBytes(_bitmap.getWidth(), _bitmap.getHeight());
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
