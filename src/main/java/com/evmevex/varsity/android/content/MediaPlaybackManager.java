package com.evmevex.varsity.android.content;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Keeps the media of the open folio from playing over each other: one source plays at a time, and
 * starting one stops the one that played before. The reading screen stops them all when it goes
 * to the background.
 */
@Singleton
public class MediaPlaybackManager
{
    /** The playing sources and how to stop each; at most one outside of a start. */
    private final Map<Object, Runnable> _playing = new LinkedHashMap<>();

    @Inject
    public MediaPlaybackManager()
    {
    }

    /**
     * A source has started playing; every other source is stopped with its stopper.
     *
     * @param stopper stops the source when another one starts or all are stopped
     */
    public void onPlaybackStarted(Object source, Runnable stopper)
    {
        Map<Object, Runnable> others;
        synchronized (this)
        {
            // Removed before the copy, so a source that starts again is not stopped by its own
            // earlier stopper.
            _playing.remove(source);
            others = new LinkedHashMap<>(_playing);
            _playing.clear();
            _playing.put(source, stopper);
        }
        // The stoppers run outside the lock, so one can call back into this manager without
        // holding up other threads. Their entries are already gone, so their onPlaybackStopped
        // finds nothing to remove.
        for (Runnable other : others.values())
        {
            other.run();
        }
    }

    /** A source has stopped by itself. */
    public synchronized void onPlaybackStopped(Object source)
    {
        _playing.remove(source);
    }

    /** Stops every source that plays. */
    public void stopAll()
    {
        Map<Object, Runnable> playing;
        synchronized (this)
        {
            // Copied and cleared under the lock; the stoppers then run outside it, as in
            // onPlaybackStarted.
            playing = new LinkedHashMap<>(_playing);
            _playing.clear();
        }
        for (Runnable stopper : playing.values())
        {
            stopper.run();
        }
    }
}
