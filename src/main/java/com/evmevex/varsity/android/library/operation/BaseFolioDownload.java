package com.evmevex.varsity.android.library.operation;

import com.evmevex.varsity.android.ViewerExceptionCode;
import com.evmevex.varsity.android.analytics.TrackerService;
import com.evmevex.varsity.android.debug.log.DpsLog;
import com.evmevex.varsity.android.debug.log.DpsLogCategory;
import com.evmevex.varsity.android.library.operation.exceptions.FolioDownloadException;
import com.evmevex.varsity.android.library.operation.exceptions.MetadataRetrievalFailedException;
import com.evmevex.varsity.android.library.operation.exceptions.OperationException;
import com.evmevex.varsity.android.library.operation.exceptions.SectionDownloadException;
import com.evmevex.varsity.android.model.Folio;
import com.evmevex.varsity.android.model.FolioPart;
import com.evmevex.varsity.android.model.Section;
import com.evmevex.varsity.android.persistence.Persistable;
import com.evmevex.varsity.android.persistence.PersistenceManager;
import com.evmevex.varsity.android.signal.Signal;
import com.google.common.base.Strings;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CancellationException;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.inject.Inject;

/**
 * Brings a folio's content onto the device, through the stages of {@link FolioDownloadProgress.State}:
 * it waits its turn with the {@link DownloadManager} (QUOTA_PENDING), checks the free space
 * (QUOTA) and that the folio is free or entitled (ENTITLEMENT), reads the folio's manifest into its
 * sections and parts (METADATA), has each section the subclass chooses downloaded by a section
 * operation (DOWNLOADING), checks that they are all in (NONCE) and marks the folio installed and
 * viewable (COMPLETED). The subclass decides the sections and their operations and reports to
 * analytics through the track hooks.
 * <p/>
 * A section that fails fails the download as a recoverable error: the download then stays the
 * folio's operation, and {@link #resume()} starts it again where it stopped. Pausing pauses the
 * sections and gives the turn to the next download; cancelling cancels them.
 */
public abstract class BaseFolioDownload<T extends BaseFolioDownload<T>> extends Operation<FolioDownloadProgress> implements Persistable
{
    /** How long the download sleeps between looks at its sections and its own state. */
    private static final long WAIT_MILLIS = 250;

    @Inject
    static PersistenceManager _persistenceManager;

    @Inject
    TrackerService _trackerService;

    @Inject
    OperationFactory _operationFactory;

    @Inject
    DownloadManager _downloadManager;

    @DatabaseField(columnName = "folioId", foreign = true)
    private Folio _folio;

    /** True once the sections have started. */
    protected volatile boolean _preDownloadComplete = false;

    private final AtomicBoolean _haveLoadedFolio = new AtomicBoolean(false);
    /** Set by a pause, until the download's thread has taken its turn again and resumed its sections. */
    private final AtomicBoolean _sectionsPaused = new AtomicBoolean(false);

    private final Object _persistenceLock = new Object();
    private final AtomicBoolean _unpersisted = new AtomicBoolean(false);

    /** Guards the section bookkeeping below. */
    private final Object _sectionLock = new Object();
    /** The sections this download brings in and has not finished, in the folio's order. */
    private final Set<Section> _activeSections = new LinkedHashSet<>();
    /** The section operations of the current run that have not ended. */
    private final Set<Operation<?>> _runningSectionOperations = new LinkedHashSet<>();
    private final Map<Section, BaseSectionDownload.Progress> _sectionProgress = new HashMap<>();
    private Throwable _sectionFailure = null;
    private long _contentBytes = 0;
    private long _installedBytes = 0;

    private final Signal.Handler<Operation<BaseSectionDownload.Progress>> _sectionDoneHandler = new Signal.Handler<Operation<BaseSectionDownload.Progress>>()
    {
        @Override
        public void onDispatch(Operation<BaseSectionDownload.Progress> operation)
        {
            // Called before the bookkeeping, so the hook still sees this operation counted as
            // running.
            onSectionDownloadDone(operation);
            synchronized (_sectionLock)
            {
                _runningSectionOperations.remove(operation);
                if (operation.getState() == OperationState.COMPLETED)
                {
                    // Only a completed section leaves the active set. A failed or paused one
                    // stays, so a resume finds its operation again.
                    _activeSections.remove(operation.getOwner());
                }
                else if (operation.getState() == OperationState.FAILED && _sectionFailure == null)
                {
                    // Only the first failure of a run is kept; later ones are dropped.
                    _sectionFailure = operation.getThrowable();
                }
                // Wakes the wait loop in downloadSections at once instead of after its timeout.
                _sectionLock.notifyAll();
            }
        }
    };

    private final Signal.Handler<Operation<BaseSectionDownload.Progress>> _sectionProgressHandler = new Signal.Handler<Operation<BaseSectionDownload.Progress>>()
    {
        @Override
        public void onDispatch(Operation<BaseSectionDownload.Progress> operation)
        {
            long requested = 0;
            long downloaded = 0;
            long content;
            long installed;
            synchronized (_sectionLock)
            {
                // The last progress reported by each section is kept, and the totals are summed
                // over all of them.
                _sectionProgress.put((Section) operation.getOwner(), operation.getProgress());
                for (BaseSectionDownload.Progress progress : _sectionProgress.values())
                {
                    requested += progress.getTotalBytes();
                    downloaded += progress.getBytesDownloaded();
                }
                // Values are copied under _sectionLock and used under _progressLock, so the two
                // locks are never held together.
                content = _contentBytes;
                installed = _installedBytes;
            }
            synchronized (_progressLock)
            {
                updateProgress(getProgress().cloneForUpdate(content, requested, downloaded, requested - downloaded,
                        Math.max(0, content - installed - downloaded), null));
            }
        }
    };

    protected BaseFolioDownload()
    {
        super(true);
        _isCancelable = true;
        _isPausable = true;
        _isDeterminate = true;
        _progress = new FolioDownloadProgress(0);
    }

    /**
     * The DAO of the table this download is stored in.
     */
    public abstract Dao<T, String> getInternalDao() throws SQLException;

    /**
     * Sets the folio the download brings in and makes the download the folio's operation.
     */
    public void setFolio(Folio folio)
    {
        _folio = folio;
        _haveLoadedFolio.set(true);
        Long size = folio.getDownloadSize();
        // A missing download size makes the progress total 0.
        setProgress(new FolioDownloadProgress(size != null ? size : 0));
        setOwner(folio);
    }

    /**
     * Pauses the download and its sections and gives its turn to the next download.
     */
    @Override
    public boolean pause()
    {
        boolean wasPaused = isPaused();
        boolean paused = super.pause();
        // Acts only on the change from running to paused. A repeated pause does not release the
        // turn or track a second time.
        if (paused && !wasPaused)
        {
            for (Operation<?> operation : getSectionOperations())
            {
                operation.pause();
            }
            // Set after the sections are paused. checkForInterruption then takes the turn again
            // and resumes them.
            _sectionsPaused.set(true);
            _downloadManager.release(this);
            trackPaused();
        }
        return paused;
    }

    public void persist() throws SQLException
    {
        synchronized (_persistenceLock)
        {
            // Once unpersisted, persist does nothing, so a late persist cannot re-create the
            // deleted record.
            if (!_unpersisted.get())
            {
                getInternalDao().createOrUpdate(getThis());
            }
        }
    }

    public void unpersist() throws SQLException
    {
        // getAndSet makes the delete happen at most once. Taking the lock lets a persist already
        // past its check finish before the delete.
        if (!_unpersisted.getAndSet(true))
        {
            synchronized (_persistenceLock)
            {
                getInternalDao().delete(getThis());
            }
        }
    }

    /**
     * The folio; a download restored from the database reads its folio there on first use.
     */
    protected Folio _getFolio()
    {
        synchronized (_haveLoadedFolio)
        {
            // The flag is set even when the query finds nothing or fails. The folio is not read
            // again, and the unread one is returned.
            if (!_haveLoadedFolio.getAndSet(true))
            {
                try
                {
                    Folio folio = Folio.getDao().queryForId(_folio.getLocalStorageId());
                    if (folio != null)
                    {
                        setFolio(folio);
                    }
                }
                catch (SQLException e)
                {
                    DpsLog.e(DpsLogCategory.DOWNLOAD, e, "Database exception when getting folio, folioId = %s", _folio.getLocalStorageId());
                }
            }
        }
        return _folio;
    }

    /**
     * The sections this download brings in and has not finished (a paused or failed one included),
     * in the folio's order.
     */
    protected Collection<Section> _getActiveSections()
    {
        synchronized (_sectionLock)
        {
            // A copy, so callers can iterate without holding the lock.
            return new ArrayList<>(_activeSections);
        }
    }

    /**
     * Whether the section is one this download is to bring in.
     */
    protected abstract boolean shouldDownloadSection(Section section);

    /**
     * Creates the section's operation, watches it with {@link #watchOperation(Section)} and starts
     * it.
     */
    protected abstract void downloadSection(Section section);

    /**
     * Follows the section's current operation: its progress counts into this download's and its
     * end is waited for.
     */
    @SuppressWarnings("unchecked")
    protected void watchOperation(Section section)
    {
        Operation<BaseSectionDownload.Progress> operation = (Operation<BaseSectionDownload.Progress>) section.getCurrentStateChangingOperation();
        synchronized (_sectionLock)
        {
            _activeSections.add(section);
            _runningSectionOperations.add(operation);
        }
        // Removed before it is added, so a section watched again on a resume does not get the
        // handlers twice.
        operation.getWorkDoneSignal().remove(_sectionDoneHandler);
        operation.getWorkDoneSignal().add(_sectionDoneHandler);
        operation.getProgressSignal().remove(_sectionProgressHandler);
        operation.getProgressSignal().add(_sectionProgressHandler);
    }

    /**
     * Called each time a section operation of this download ends its run, before it is counted.
     */
    protected void onSectionDownloadDone(Operation<BaseSectionDownload.Progress> operation)
    {
    }

    /**
     * Called once the sections have started.
     */
    protected void preDownloadExtra()
    {
        updateProgressState(FolioDownloadProgress.State.DOWNLOADING);
        _preDownloadComplete = true;
    }

    protected void updateProgressState(FolioDownloadProgress.State state)
    {
        synchronized (_progressLock)
        {
            updateProgress(getProgress().cloneForUpdate(null, null, null, null, null, state));
        }
    }

    /** Called when a run starts: a first start or a resume. */
    protected void trackStartResume()
    {
    }

    protected void trackComplete()
    {
    }

    /** Called when the download fails for good. */
    protected void trackFailure(Throwable failure)
    {
    }

    protected void trackCancel()
    {
    }

    /** Called when the download fails in a way a resume can get over. */
    protected void trackRecoverableError(Throwable failure)
    {
    }

    /** Called when the user pauses the download. */
    protected void trackPaused()
    {
    }

    /** Called when the download has to wait for another one. */
    protected void trackPausedByAnotherDownload()
    {
    }

    @Override
    protected void doWork() throws Throwable
    {
        Folio folio = _getFolio();
        // Each run starts as terminal. Only the catch below can mark a failure recoverable, so
        // triggerCompletion removes the stored record after any other failure.
        synchronized (_isFailureTerminalLock)
        {
            _isFailureTerminal = true;
        }
        trackStartResume();
        try
        {
            persist();

            updateProgressState(FolioDownloadProgress.State.QUOTA_PENDING);
            _downloadManager.acquire(this);
            checkForInterruption();

            updateProgressState(FolioDownloadProgress.State.QUOTA);
            checkQuota(folio);
            checkForInterruption();

            updateProgressState(FolioDownloadProgress.State.ENTITLEMENT);
            checkEntitlement(folio);
            checkForInterruption();

            updateProgressState(FolioDownloadProgress.State.METADATA);
            readManifest(folio);
            checkForInterruption();

            downloadSections(folio);

            // A section that shouldDownloadSection still wants after every section operation has
            // ended did not get in.
            updateProgressState(FolioDownloadProgress.State.NONCE);
            for (Section section : folio.getSections())
            {
                if (shouldDownloadSection(section))
                {
                    throw new FolioDownloadException(ViewerExceptionCode.DOWNLOAD_COMPLETE_NOT_ACCEPTED,
                            "Section " + section.getName() + " of " + folio + " is not in");
                }
            }

            Integer version = folio.getServerVersion();
            // A missing server version is stored as 0.
            folio.setInstalledVersion(_key, version != null ? version : 0);
            folio.setViewable(_key, true);
            folio.persist();
            updateProgressState(FolioDownloadProgress.State.COMPLETED);
            trackComplete();
        }
        catch (CancellationException e)
        {
            // A cancel is rethrown untouched: nothing is tracked, and the failure stays terminal
            // from above.
            throw e;
        }
        catch (Throwable e)
        {
            // Only a section failure or the NONCE check counts as recoverable. Either keeps the
            // stored record, so resume() picks up with the sections still active.
            boolean recoverable = e instanceof SectionDownloadException || (e instanceof FolioDownloadException
                    && ((FolioDownloadException) e).getErrorCode() == ViewerExceptionCode.DOWNLOAD_COMPLETE_NOT_ACCEPTED);
            synchronized (_isFailureTerminalLock)
            {
                _isFailureTerminal = !recoverable;
            }
            if (recoverable)
            {
                trackRecoverableError(e);
            }
            else
            {
                trackFailure(e);
            }
            throw e;
        }
        finally
        {
            // Runs on every exit from the run, so the turn is given up whether the run completes
            // or throws.
            _downloadManager.release(this);
        }
    }

    /**
     * After a pause, even one resumed before this check, the download waits for its turn again
     * and resumes its sections.
     */
    @Override
    protected void checkForInterruption() throws InterruptedException
    {
        super.checkForInterruption();
        if (_sectionsPaused.getAndSet(false))
        {
            _downloadManager.acquire(this);
            for (Operation<?> operation : getSectionOperations())
            {
                operation.resume();
            }
        }
    }

    /**
     * Reports a cancel and cancels the sections still going.
     */
    @Override
    protected void cleanUp()
    {
        if (isCancelled())
        {
            trackCancel();
        }
        // Collected before the sets are cleared, because getSectionOperations reads
        // _activeSections. The cancels run after the lock is released.
        List<Operation<?>> operations = getSectionOperations();
        synchronized (_sectionLock)
        {
            _activeSections.clear();
            _runningSectionOperations.clear();
        }
        for (Operation<?> operation : operations)
        {
            operation.cancel();
        }
        _downloadManager.release(this);
    }

    /**
     * The turn goes to the next download when a run ends. The stored record goes with the
     * download, unless a failure left it to be resumed.
     */
    @Override
    protected void triggerCompletion(boolean force) throws OperationException
    {
        // The turn is given up before completion is signalled.
        _downloadManager.release(this);
        super.triggerCompletion(force);
        // The record is kept only when an unforced run ended in a recoverable failure.
        if (force || getState() != OperationState.FAILED || isFailureTerminal())
        {
            try
            {
                unpersist();
            }
            catch (SQLException e)
            {
                DpsLog.e(DpsLogCategory.DATABASE, e, "Failed to remove [%s] from the Database", this);
            }
        }
    }

    /**
     * The folio's folder must hold the archives and their unpacked files: twice the download size.
     */
    private void checkQuota(Folio folio) throws FolioDownloadException
    {
        File root = folio.getLocalRoot();
        // An existing folder is used as is; a failed mkdirs becomes SD_FILESYSTEM_ERROR.
        if (!root.isDirectory() && !root.mkdirs())
        {
            throw new FolioDownloadException(ViewerExceptionCode.SD_FILESYSTEM_ERROR, "Cannot create " + root);
        }
        Long size = folio.getDownloadSize();
        // For example, a download size of 300 needs 600 usable bytes. A missing size needs 0, so
        // the check always passes.
        long needed = 2 * (size != null ? size : 0);
        if (root.getUsableSpace() < needed)
        {
            throw new FolioDownloadException(ViewerExceptionCode.NO_FREE_DISK_SPACE, needed + " bytes needed for " + folio);
        }
    }

    /**
     * A folio that is not free needs an entitlement: one from the server or a store receipt.
     */
    private void checkEntitlement(Folio folio) throws FolioDownloadException
    {
        if (!folio.isFree() && Strings.isNullOrEmpty(folio.getEntitlementType()))
        {
            throw new FolioDownloadException(ViewerExceptionCode.INVALID_PURCHASE, "Not entitled to " + folio);
        }
    }

    private void readManifest(Folio folio) throws Throwable
    {
        Integer version = folio.getServerVersion();
        FolioParse parse = _operationFactory.createFolioParse(folio, version != null ? version : 0);
        parse.run();
        if (parse.getState() != OperationState.COMPLETED)
        {
            Throwable failure = parse.getThrowable();
            // The parse's own failure is rethrown as is. Neither case is recoverable, so the
            // download fails for good.
            throw failure != null ? failure
                    : new MetadataRetrievalFailedException(ViewerExceptionCode.UNKNOWN_ERROR, "The manifest of " + folio + " was not read");
        }
        folio.updateContentWith(_key, parse.getFolioDescriptor());
    }

    /**
     * Starts or resumes the operation of each section to bring in, then waits for them all.
     */
    private void downloadSections(Folio folio) throws Throwable
    {
        long content = 0;
        long installed = 0;
        // Totals cover every part of every section, not only the ones this download brings in.
        // Parts already installed count as installed.
        for (Section section : folio.getSections())
        {
            for (FolioPart<?> part : section.getParts())
            {
                content += part.getDownloadSize();
                installed += part.isInstalled() ? part.getDownloadSize() : 0;
            }
        }
        synchronized (_sectionLock)
        {
            _contentBytes = content;
            _installedBytes = installed;
            // Cleared each run, so the progress and failure of an earlier run do not carry over.
            _sectionProgress.clear();
            _sectionFailure = null;
        }

        for (Section section : folio.getSections())
        {
            if (shouldDownloadSection(section))
            {
                Operation<?> operation = section.getCurrentStateChangingOperation();
                if (operation == null)
                {
                    downloadSection(section);
                }
                else
                {
                    // An operation left from an earlier run, paused or failed, is watched and
                    // resumed rather than replaced.
                    watchOperation(section);
                    operation.resume();
                }
            }
        }
        preDownloadExtra();

        while (true)
        {
            checkForInterruption();
            synchronized (_sectionLock)
            {
                if (_runningSectionOperations.isEmpty())
                {
                    break;
                }
                // Timed wait: the lock is released while waiting, and checkForInterruption runs at
                // least every WAIT_MILLIS even without a notify.
                _sectionLock.wait(WAIT_MILLIS);
            }
        }

        Throwable failure;
        synchronized (_sectionLock)
        {
            // The first failure is thrown only after every section operation has ended.
            failure = _sectionFailure;
            _sectionFailure = null;
        }
        if (failure != null)
        {
            throw failure;
        }
    }

    private List<Operation<?>> getSectionOperations()
    {
        List<Operation<?>> operations = new ArrayList<>();
        synchronized (_sectionLock)
        {
            for (Section section : _activeSections)
            {
                Operation<?> operation = section.getCurrentStateChangingOperation();
                if (operation != null)
                {
                    operations.add(operation);
                }
            }
        }
        return operations;
    }

    @SuppressWarnings("unchecked")
    private T getThis()
    {
        return (T) this;
    }
}
