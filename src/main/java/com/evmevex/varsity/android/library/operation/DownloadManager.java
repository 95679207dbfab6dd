package com.evmevex.varsity.android.library.operation;

import com.evmevex.varsity.android.debug.log.DpsLog;
import com.evmevex.varsity.android.debug.log.DpsLogCategory;
import com.evmevex.varsity.android.model.Folio;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Lets one folio download or update transfer at a time. The others wait, in the order they asked,
 * in their QUOTA_PENDING stage; a paused one lets the next pass, and one that pauses while holding
 * the turn gives it up until it resumes.
 */
@Singleton
public class DownloadManager
{
    /** How long a waiting download sleeps between looks at its own state. */
    private static final long WAIT_MILLIS = 250;

    /**
     * First come, first served: new waiters go to the end and keep their place while they loop.
     */
    private final LinkedList<BaseFolioDownload<?>> _waiting = new LinkedList<>();
    private BaseFolioDownload<?> _current = null;

    @Inject
    public DownloadManager()
    {
    }

    /**
     * Forgets the folio's downloads, waiting or current, when the folio is archived: they are
     * cancelled and give up their place, so none goes on into content that is being removed.
     */
    public void informOfArchive(Folio folio)
    {
        // Matched under the lock by identity. They are cancelled and released only after the lock
        // is let go.
        List<BaseFolioDownload<?>> downloads = new ArrayList<>();
        synchronized (this)
        {
            for (BaseFolioDownload<?> download : _waiting)
            {
                if (download._getFolio() == folio)
                {
                    downloads.add(download);
                }
            }
            if (_current != null && _current._getFolio() == folio)
            {
                downloads.add(_current);
            }
        }
        for (BaseFolioDownload<?> download : downloads)
        {
            DpsLog.d(DpsLogCategory.DOWNLOAD, "%s is archived; dropping %s", folio, download);
            download.cancel();
            release(download);
        }
    }

    /**
     * Blocks until the download has the turn. While another download has it, the waiting one is
     * reported as paused by another download. A pause of the waiting download is waited out (it
     * then queues again at the end) and a cancel or suspend thrown, as
     * {@link Operation#checkForInterruption()} does.
     */
    void acquire(BaseFolioDownload<?> download) throws InterruptedException
    {
        boolean reportedWaiting = false;
        try
        {
            while (true)
            {
                boolean othersFirst;
                synchronized (this)
                {
                    // A download that already holds the turn returns at once.
                    if (_current == download)
                    {
                        return;
                    }
                    if (!_waiting.contains(download))
                    {
                        _waiting.add(download);
                    }
                    // Paused waiters are skipped, so a paused download never blocks the ones
                    // behind it.
                    if (_current == null && firstUnpaused() == download)
                    {
                        _waiting.remove(download);
                        _current = download;
                        return;
                    }
                    // A download that waits only behind paused ones is not reported as paused by
                    // another.
                    othersFirst = _current != null;
                }
                if (othersFirst && !reportedWaiting)
                {
                    reportedWaiting = true;
                    download.trackPausedByAnotherDownload();
                }
                // A cancel or suspend is thrown from here, and the finally block drops the
                // download from the queue.
                download.checkForInterruption(false);
                synchronized (this)
                {
                    // A timed wait: the download's own pause or resume sends no notify, so it must
                    // look again by itself.
                    wait(WAIT_MILLIS);
                }
            }
        }
        finally
        {
            synchronized (this)
            {
                if (_current != download)
                {
                    // A stale entry would keep being picked by firstUnpaused, and no other
                    // download could get the turn.
                    _waiting.remove(download);
                }
            }
        }
    }

    /**
     * Gives up the download's turn or its place in the queue; nothing happens when it has neither.
     */
    synchronized void release(BaseFolioDownload<?> download)
    {
        if (_current == download)
        {
            _current = null;
        }
        _waiting.remove(download);
        // Every waiter is woken because only the first unpaused one may go; the others wait again.
        notifyAll();
    }

    private BaseFolioDownload<?> firstUnpaused()
    {
        for (BaseFolioDownload<?> download : _waiting)
        {
            if (!download.isPaused())
            {
                return download;
            }
        }
        return null;
    }
}
