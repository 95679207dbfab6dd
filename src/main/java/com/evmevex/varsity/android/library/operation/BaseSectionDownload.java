package com.evmevex.varsity.android.library.operation;

import com.evmevex.varsity.android.ViewerExceptionCode;
import com.evmevex.varsity.android.debug.log.DpsLog;
import com.evmevex.varsity.android.debug.log.DpsLogCategory;
import com.evmevex.varsity.android.library.operation.exceptions.OperationException;
import com.evmevex.varsity.android.library.operation.exceptions.SectionDownloadException;
import com.evmevex.varsity.android.model.FolioPart;
import com.evmevex.varsity.android.model.Section;
import com.evmevex.varsity.android.model.vo.DownloadPriority;
import com.evmevex.varsity.android.persistence.PersistenceManager;
import com.evmevex.varsity.android.signal.Signal;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.inject.Inject;

/**
 * Brings a section's parts in, one {@link PartDownload} at a time on its own thread: the parts the
 * subclass chooses, high download priority first, then in the section's order. The priority parts
 * are the high-priority ones, or the first part when the section has none; once they are in,
 * {@link #onPriorityPartsInstalled()} is called. When every chosen part is in, the section is
 * marked installed.
 * <p/>
 * It is the section's state-changing operation. A failed part fails it without ending it, so a
 * {@link #resume()} goes on from the parts still missing; pausing or cancelling it does the same to
 * the part being downloaded. Its record is kept in its table while it runs, but it is not
 * {@link com.evmevex.varsity.android.persistence.Persistable}, so a stored section never refers to
 * it: after a restart the section has no half-done operation, and the next download goes on from
 * the parts installed and the bytes kept in their temporary files.
 */
public abstract class BaseSectionDownload<T extends BaseSectionDownload<T>> extends Operation<BaseSectionDownload.Progress>
{
    @Inject
    static PersistenceManager _persistenceManager;

    @Inject
    OperationFactory _operationFactory;

    @DatabaseField(columnName = "sectionId", foreign = true)
    private Section _section;

    /** The parts still to download, in order; also guards the current part download. */
    private final LinkedList<FolioPart<?>> _queue = new LinkedList<>();
    private PartDownload _currentPartDownload = null;

    private final Object _persistenceLock = new Object();
    /**
     * Once set, it stays set, so a persist that comes after the unpersist cannot create the
     * deleted record again.
     */
    private final AtomicBoolean _unpersisted = new AtomicBoolean(false);

    /**
     * Non-final fields and the abstract DAO let ORMLite fill this record from its subclass's
     * table.
     */
    protected BaseSectionDownload()
    {
        super(true);
        _isCancelable = true;
        _isPausable = true;
        _isDeterminate = true;
        // A failed run keeps its record and its installed parts, so a resume goes on from the
        // parts still missing.
        _isFailureTerminal = false;
        _progress = new Progress(0);
    }

    /**
     * Sets the section to bring in and makes this the section's operation.
     */
    public void setSection(Section section)
    {
        _section = section;
        setOwner(section);
    }

    /**
     * The DAO of the table this operation is stored in.
     */
    public abstract Dao<T, String> getInternalDao() throws SQLException;

    /**
     * Whether the part is one to download.
     */
    protected abstract boolean shouldDownloadPart(FolioPart<?> part);

    /**
     * Called once per run when the priority parts are in.
     */
    protected void onPriorityPartsInstalled()
    {
    }

    /**
     * Moves the part, if it is still to download, to the front of the queue.
     */
    protected void moveToFront(FolioPart<?> part)
    {
        // Parts are matched by local storage id, not by identity. A part already polled, or never
        // queued, leaves the queue unchanged.
        synchronized (_queue)
        {
            Iterator<FolioPart<?>> iterator = _queue.iterator();
            while (iterator.hasNext())
            {
                FolioPart<?> queued = iterator.next();
                if (queued.getLocalStorageId().equals(part.getLocalStorageId()))
                {
                    iterator.remove();
                    _queue.addFirst(queued);
                    return;
                }
            }
        }
    }

    @Override
    public boolean pause()
    {
        // The part download is paused only when this operation really paused. It is read under the
        // queue lock, where doWork sets and clears it.
        boolean paused = super.pause();
        PartDownload partDownload = getCurrentPartDownload();
        if (paused && partDownload != null)
        {
            partDownload.pause();
        }
        return paused;
    }

    @Override
    public boolean cancel()
    {
        boolean cancelled = super.cancel();
        PartDownload partDownload = getCurrentPartDownload();
        if (cancelled && partDownload != null)
        {
            partDownload.cancel();
        }
        return cancelled;
    }

    public void persist() throws SQLException
    {
        synchronized (_persistenceLock)
        {
            if (!_unpersisted.get())
            {
                getInternalDao().createOrUpdate(getThis());
            }
        }
    }

    public void unpersist() throws SQLException
    {
        // The flag is set before the lock is taken. A persist already holding the lock finishes
        // first, and any later persist sees the flag and skips.
        if (!_unpersisted.getAndSet(true))
        {
            synchronized (_persistenceLock)
            {
                getInternalDao().delete(getThis());
            }
        }
    }

    @Override
    protected void doWork() throws Throwable
    {
        // The record exists for the whole run, including the run a resume starts.
        persist();

        List<FolioPart<?>> sectionParts = _section.getParts();
        List<FolioPart<?>> parts = new ArrayList<>();
        boolean hasHighPriority = false;
        long total = 0;
        for (FolioPart<?> part : sectionParts)
        {
            // This looks at every section part, not only the chosen ones. Example: with parts [A
            // normal, B high] and only A chosen, no part is a priority part, and the callback runs
            // at once.
            hasHighPriority |= part.getDownloadPriority() == DownloadPriority.HIGH;
            if (shouldDownloadPart(part))
            {
                parts.add(part);
                total += part.getDownloadSize();
            }
        }
        // A stable sort, so parts of the same priority keep the section's order.
        Collections.sort(parts, new Comparator<FolioPart<?>>()
        {
            @Override
            public int compare(FolioPart<?> a, FolioPart<?> b)
            {
                // Ranks are 0 or 1, so the difference cannot overflow.
                return rank(a) - rank(b);
            }
        });
        Set<FolioPart<?>> priorityParts = new HashSet<>();
        for (FolioPart<?> part : parts)
        {
            // Without any high-priority part in the section, only the first chosen part after
            // sorting becomes the priority part.
            if (part.getDownloadPriority() == DownloadPriority.HIGH || (!hasHighPriority && priorityParts.isEmpty()))
            {
                priorityParts.add(part);
            }
        }
        synchronized (_queue)
        {
            // Each run rebuilds the queue from shouldDownloadPart, so a resume does not rely on
            // what the last run left queued.
            _queue.clear();
            _queue.addAll(parts);
        }
        // The total counts only the chosen parts, so parts already installed do not appear as
        // pending.
        updateProgress(new Progress(total));
        if (priorityParts.isEmpty())
        {
            onPriorityPartsInstalled();
        }

        long downloaded = 0;
        while (true)
        {
            checkForInterruption();
            FolioPart<?> part;
            synchronized (_queue)
            {
                part = _queue.poll();
            }
            if (part == null)
            {
                break;
            }

            PartDownload partDownload = _operationFactory.createPartDownload(part);
            // Captured per part, so each progress event reports the earlier completed parts plus
            // this part's bytes so far.
            final long before = downloaded;
            partDownload.getProgressSignal().add(new Signal.Handler<Operation<Long>>()
            {
                @Override
                public void onDispatch(Operation<Long> operation)
                {
                    Long bytes = operation.getProgress();
                    updateProgress(getProgress().withBytesDownloaded(before + (bytes != null ? bytes : 0)));
                }
            });
            synchronized (_queue)
            {
                // Set under the lock so a pause or cancel from another thread reaches this part
                // download.
                _currentPartDownload = partDownload;
            }
            partDownload.run();
            synchronized (_queue)
            {
                _currentPartDownload = null;
            }

            if (partDownload.getState() == OperationState.COMPLETED)
            {
                // The part's declared size is added, not its last reported bytes, so the sum
                // matches the total.
                downloaded += part.getDownloadSize();
                updateProgress(getProgress().withBytesDownloaded(downloaded));
                // The set only shrinks, so the callback fires at most once per run.
                if (priorityParts.remove(part) && priorityParts.isEmpty())
                {
                    onPriorityPartsInstalled();
                }
            }
            else if (partDownload.getState() == OperationState.FAILED)
            {
                Throwable failure = partDownload.getThrowable();
                // The part is not queued again, but the next run rebuilds the queue anyway.
                throw failure instanceof SectionDownloadException ? failure
                        : new SectionDownloadException(ViewerExceptionCode.UNKNOWN_ERROR, "Part " + part.getId() + " failed: " + failure);
            }
            else
            {
                // Paused or cancelled along with this operation: the check at the top of the loop
                // waits out the pause (the part is then downloaded on from where it stopped) or
                // ends the run.
                synchronized (_queue)
                {
                    _queue.addFirst(part);
                }
            }
        }

        // Reached only after the queue is drained, so every chosen part completed in this run.
        _section.setInstalled(_key, true);
        _section.persist();
    }

    /**
     * The record goes when the operation ends for good.
     */
    @Override
    protected void triggerCompletion(boolean force) throws OperationException
    {
        super.triggerCompletion(force);
        // A non-terminal failure keeps the record so the operation can resume. A forced end, any
        // other end, or a terminal failure removes it.
        if (force || getState() != OperationState.FAILED || isFailureTerminal())
        {
            try
            {
                unpersist();
            }
            catch (SQLException e)
            {
                // The error is logged and not thrown, so a failed delete does not undo the
                // completion.
                DpsLog.e(DpsLogCategory.DATABASE, e, "Failed to remove [%s] from the Database", this);
            }
        }
    }

    private PartDownload getCurrentPartDownload()
    {
        synchronized (_queue)
        {
            return _currentPartDownload;
        }
    }

    private static int rank(FolioPart<?> part)
    {
        return part.getDownloadPriority() == DownloadPriority.HIGH ? 0 : 1;
    }

    @SuppressWarnings("unchecked")
    private T getThis()
    {
        return (T) this;
    }

    /**
     * Progress of a section operation: the bytes of the parts it downloads in this run.
     */
    public static class Progress extends DownloadProgress
    {
        public Progress(long totalContentBytes)
        {
            super(totalContentBytes);
        }

        /**
         * A copy with the bytes received so far; the rest is pending and remaining.
         */
        Progress withBytesDownloaded(long bytesDownloaded)
        {
            Progress progress = new Progress(getTotalBytes());
            // Clamped at 0 in case more bytes arrive than the total. Example: total 100 and 30
            // received gives downloaded 30, pending 70, remaining 70.
            long left = Math.max(0, getTotalBytes() - bytesDownloaded);
            override(progress, null, bytesDownloaded, left, left);
            return progress;
        }
    }
}
