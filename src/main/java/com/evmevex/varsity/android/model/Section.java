/*
 * Holds one section of a folio as a database row keyed by a random local id, with its name, server
 * version and install state. The folio creates it from a manifest entry and refreshes it through
 * updateWith. Its install state changes only through setInstalled, using the ModificationKey that
 * registerOperation hands to the single state-changing operation allowed at a time. When that
 * operation completes, operationComplete drops it and replaces the key, so the finished
 * operation's key no longer validates.
 */
package com.evmevex.varsity.android.model;

import com.evmevex.varsity.android.library.operation.Operation;
import com.evmevex.varsity.android.library.operation.OperationOwner;
import com.evmevex.varsity.android.model.vo.SectionDescriptor;
import com.evmevex.varsity.android.persistence.Persistable;
import com.evmevex.varsity.android.persistence.PersistenceManager;
import com.evmevex.varsity.android.utils.ModificationKey;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.sql.SQLException;
import java.util.List;
import java.util.UUID;

import javax.inject.Inject;

/**
 * A section of a folio, downloaded and installed on its own.
 */
@DatabaseTable(tableName = "section")
public class Section implements OperationOwner, Persistable
{
    @Inject
    static PersistenceManager _persistenceManager;

    private static Dao<Section, String> _dao = null;

    public static Dao<Section, String> getDao() throws SQLException
    {
        if (_dao == null)
            _dao = _persistenceManager.createDao(Section.class);

        return _dao;
    }

    @DatabaseField(columnName = "localStorageId", id = true)
    private String _localStorageId;

    @DatabaseField(columnName = "folioId", foreign = true, foreignAutoRefresh = true)
    private Folio _folio;

    @DatabaseField(columnName = "name")
    private String _name;

    @DatabaseField(columnName = "serverVersion")
    private int _serverVersion;

    /**
     * -1 means no version is installed; setInstalled puts it back to -1 when the section is marked
     * not installed.
     */
    @DatabaseField(columnName = "installedVersion")
    private int _installedVersion = -1;

    @DatabaseField(columnName = "isInstalled")
    private boolean _isInstalled;

    @DatabaseField(columnName = "currentStateChangingOperation")
    private Operation<?> _currentStateChangingOperation;

    /**
     * Not a database field, so a section built by the no-argument constructor also starts with a
     * fresh key that only a registered state-changing operation receives.
     */
    private ModificationKey _key = new ModificationKey();

    Section()
    {
    }

    /**
     * A new section of the folio, from its entry in the folio's manifest.
     */
    Section(Folio folio, SectionDescriptor descriptor)
    {
        // The random UUID is the primary key and does not depend on anything in the manifest.
        _localStorageId = UUID.randomUUID().toString();
        _folio = folio;
        // updateWith keeps the current value for any null descriptor field, so a name or version
        // missing from the entry stays null or 0 here.
        updateWith(descriptor);
    }

    public String getLocalStorageId()
    {
        return _localStorageId;
    }

    public String getName()
    {
        return _name;
    }

    public Folio getFolio()
    {
        return _folio;
    }

    public synchronized int getServerVersion()
    {
        return _serverVersion;
    }

    public synchronized int getInstalledVersion()
    {
        return _installedVersion;
    }

    public boolean isInstalled()
    {
        return _isInstalled;
    }

    /**
     * The parts the section's download brings in, articles in index order first.
     */
    public List<FolioPart<?>> getParts()
    {
        return _folio.getParts(this);
    }

    public synchronized boolean validateKey(ModificationKey modificationKey)
    {
        return modificationKey == _key;
    }

    /**
     * Marks the current server version as installed, or the section as not installed.
     */
    public synchronized void setInstalled(ModificationKey modificationKey, boolean isInstalled)
    {
        if (!validateKey(modificationKey))
        {
            throw new IllegalArgumentException("You must have the modificationKey in order to modify this item");
        }
        _isInstalled = isInstalled;
        // Example: with _serverVersion 3, setInstalled(key, true) records 3 as installed; a later
        // updateWith to version 4 leaves the installed version at 3 until the next install.
        _installedVersion = isInstalled ? _serverVersion : -1;
    }

    public void persist() throws SQLException
    {
        getDao().createOrUpdate(this);
    }

    public void unpersist() throws SQLException
    {
        getDao().delete(this);
    }

    /**
     * Takes the name and server version of the manifest entry; a new server version leaves the
     * installed one behind, so the section is updated. Called by the folio under its key.
     */
    synchronized void updateWith(SectionDescriptor descriptor)
    {
        // A null field in the descriptor keeps the value already held, so a partial entry does not
        // erase the name or version.
        _name = descriptor.name != null ? descriptor.name : _name;
        _serverVersion = descriptor.serverVersion != null ? descriptor.serverVersion : _serverVersion;
    }

    public synchronized Operation<?> getCurrentStateChangingOperation()
    {
        return _currentStateChangingOperation;
    }

    @Override
    public synchronized void registerOperation(Operation<?> operation)
    {
        // Operations that do not change state are accepted without getting the key; a second
        // state-changing operation is rejected while the first is still registered.
        if (operation.isStateChanging())
        {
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
        // Only the registered state-changing operation clears the slot. The new key makes the old
        // one fail validateKey, so the finished operation can no longer call setInstalled.
        if (_currentStateChangingOperation == operation)
        {
            _currentStateChangingOperation = null;
            _key = new ModificationKey();
        }
    }
}
