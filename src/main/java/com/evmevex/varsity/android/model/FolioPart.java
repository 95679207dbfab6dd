package com.evmevex.varsity.android.model;

import com.evmevex.varsity.android.library.operation.Operation;
import com.evmevex.varsity.android.library.operation.OperationOwner;
import com.evmevex.varsity.android.model.vo.ArticleDescriptor;
import com.evmevex.varsity.android.model.vo.DownloadPriority;
import com.evmevex.varsity.android.persistence.PersistenceManager;
import com.evmevex.varsity.android.utils.ModificationKey;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;

import java.io.File;
import java.sql.SQLException;
import java.util.UUID;

import javax.inject.Inject;

/**
 * A downloadable unit of a folio: an article or another part, downloaded as one archive.
 * Its install state changes only through the {@link ModificationKey} it hands to its state-changing
 * operation (the part download).
 */
public abstract class FolioPart<T extends FolioPart<T>> extends Content<T> implements OperationOwner
{
    @Inject
    static PersistenceManager _persistenceManager;

    @DatabaseField(columnName = "id")
    protected String _id;

    @DatabaseField(columnName = "folioId", foreign = true, foreignAutoRefresh = true)
    protected Folio _folio;

    @DatabaseField(columnName = "section", foreign = true, foreignAutoRefresh = true)
    protected Section _section;

    @DatabaseField(columnName = "downloadSize")
    protected long _downloadSize;

    @DatabaseField(columnName = "uncompressedSize")
    protected long _uncompressedSize;

    @DatabaseField(columnName = "md5")
    protected String _md5;

    @DatabaseField(columnName = "downloadPriority")
    protected DownloadPriority _downloadPriority;

    @DatabaseField(columnName = "currentServerVersion")
    protected int _currentServerVersion;

    /**
     * -1 means no version is installed; setInstalled(false) sets it back to -1.
     */
    @DatabaseField(columnName = "installedVersion")
    protected int _installedVersion = -1;

    @DatabaseField(columnName = "isInstalled")
    protected boolean _isInstalled;

    @DatabaseField(columnName = "currentStateChangingOperation")
    protected Operation<?> _currentStateChangingOperation;

    /**
     * Only the registered state-changing operation gets this key. It is replaced when that
     * operation completes, so a key held past completion no longer validates.
     */
    private ModificationKey _key = new ModificationKey();

    FolioPart()
    {
    }

    /**
     * A new part of the folio, in the section, unpacked into a folder of the folio named after its
     * id.
     */
    FolioPart(Folio folio, Section section, ArticleDescriptor descriptor)
    {
        // A fresh random id for each new part; loaded parts keep theirs.
        _localStorageId = UUID.randomUUID().toString();
        _folio = folio;
        _section = section;
        // The folder is named after the manifest id, so two parts with the same id in one folio
        // share a folder.
        _localRoot = new File(folio.getLocalRoot(), descriptor.id);
        updatePartWith(section, descriptor);
    }

    public Folio getFolio()
    {
        return _folio;
    }

    public Section getSection()
    {
        return _section;
    }

    /** The id of the part in its folio's manifest; its archive on the server is named after it. */
    public String getId()
    {
        return _id;
    }

    /** Size of the archive. */
    public long getDownloadSize()
    {
        return _downloadSize;
    }

    /** Total size of the archive's unpacked files, 0 when not known. */
    public long getUncompressedSize()
    {
        return _uncompressedSize;
    }

    /** MD5 of the archive in hexadecimal. */
    public String getMd5()
    {
        return _md5;
    }

    public DownloadPriority getDownloadPriority()
    {
        return _downloadPriority;
    }

    public synchronized int getCurrentServerVersion()
    {
        return _currentServerVersion;
    }

    public synchronized int getInstalledVersion()
    {
        return _installedVersion;
    }

    public synchronized boolean isInstalled()
    {
        return _isInstalled;
    }

    public synchronized Operation<?> getCurrentStateChangingOperation()
    {
        return _currentStateChangingOperation;
    }

    public synchronized boolean validateKey(ModificationKey modificationKey)
    {
        // Compared by identity: only the very key object handed out validates.
        return modificationKey == _key;
    }

    public synchronized void setTempFile(ModificationKey modificationKey, File tempFile)
    {
        checkKey(modificationKey);
        _tempFile = tempFile;
    }

    /**
     * Marks the current server version as installed, or the part as not installed.
     */
    public synchronized void setInstalled(ModificationKey modificationKey, boolean isInstalled)
    {
        checkKey(modificationKey);
        _isInstalled = isInstalled;
        // The installed version is the server version at the moment of the call. A later manifest
        // update raises the server version above it, which marks the part as outdated.
        _installedVersion = isInstalled ? _currentServerVersion : -1;
    }

    /**
     * Marks a new part of a standalone folio installed: its files are in place already. Called by
     * the folio.
     */
    synchronized void setInstalledInPlace()
    {
        _isInstalled = true;
        _installedVersion = _currentServerVersion;
    }

    @SuppressWarnings("unchecked")
    public void persist() throws SQLException
    {
        // The cast holds because each subclass binds T to itself.
        getPartDao().createOrUpdate((T) this);
    }

    @SuppressWarnings("unchecked")
    public void unpersist() throws SQLException
    {
        getPartDao().delete((T) this);
    }

    @Override
    public synchronized void registerOperation(Operation<?> operation)
    {
        // Operations that do not change state are not tracked and get no key.
        if (operation.isStateChanging())
        {
            // At most one state-changing operation at a time; a second one is refused until the
            // first completes.
            if (_currentStateChangingOperation != null)
            {
                throw new IllegalArgumentException("Cannot add a StateChanging Operation when one already exists");
            }
            _currentStateChangingOperation = operation;
            operation.provideKey(_key);
        }
    }

    @Override
    public synchronized void operationComplete(Operation<?> operation)
    {
        // Completion of an operation that is not the current one changes nothing.
        if (_currentStateChangingOperation == operation)
        {
            _currentStateChangingOperation = null;
            // The old key stops validating, so the finished operation can no longer modify the
            // part.
            _key = new ModificationKey();
        }
    }

    /** The DAO of the part's own table. */
    protected abstract Dao<T, String> getPartDao() throws SQLException;

    /**
     * Takes the download data of the manifest entry; a new server version leaves the installed one
     * behind, so the part is downloaded again. Called by the folio under its key.
     */
    synchronized void updatePartWith(Section section, ArticleDescriptor descriptor)
    {
        _section = section;
        _id = descriptor.id;
        // A null field in the descriptor keeps the current value, so a partial manifest entry
        // erases nothing. The id is always overwritten, null included.
        _downloadSize = descriptor.downloadSize != null ? descriptor.downloadSize : _downloadSize;
        _uncompressedSize = descriptor.uncompressedSize != null ? descriptor.uncompressedSize : _uncompressedSize;
        _md5 = descriptor.md5 != null ? descriptor.md5 : _md5;
        _downloadPriority = descriptor.downloadPriority != null ? descriptor.downloadPriority : _downloadPriority;
        _currentServerVersion = descriptor.serverVersion != null ? descriptor.serverVersion : _currentServerVersion;
    }

    private void checkKey(ModificationKey modificationKey)
    {
        if (!validateKey(modificationKey))
        {
            throw new IllegalArgumentException("You must have the modificationKey in order to modify this item");
        }
    }
}
