package com.evmevex.varsity.android.folioview.model;

import com.evmevex.varsity.android.foliomodel.VideoOverlay;
import com.evmevex.varsity.android.model.Article;

/**
 * The playback state of one video overlay, kept by {@link FolioViewModel} while the folio is open
 * so that it outlives the overlay's views: where playback is, and whether it plays.
 */
public class VideoOverlayViewModel
{
    private final VideoOverlay _overlay;
    private final Article _article;
    /**
     * Milliseconds from the start; 0 until set, so a newly made model plays its video from the
     * beginning.
     */
    private int _position;
    /**
     * False until set, so a video stays paused until something starts it.
     */
    private boolean _playing;

    public VideoOverlayViewModel(VideoOverlay overlay, Article article)
    {
        _overlay = overlay;
        _article = article;
    }

    public VideoOverlay getOverlay()
    {
        return _overlay;
    }

    public Article getArticle()
    {
        return _article;
    }

    /**
     * Where playback is, in milliseconds from the start.
     */
    public int getPosition()
    {
        return _position;
    }

    public void setPosition(int position)
    {
        _position = position;
    }

    /**
     * Whether the video plays; it keeps playing when a new view of it comes into view.
     */
    public boolean isPlaying()
    {
        return _playing;
    }

    public void setPlaying(boolean playing)
    {
        _playing = playing;
    }
}
