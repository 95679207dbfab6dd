/*
 * Stores a request to archive one folio as a database row and runs it as an Operation. doWork
 * saves the row, tells the download manager, and resets the folio. When a settings check holds and
 * the user is not authenticated, it also removes the folio from the library model and the
 * database. triggerCompletion deletes the row unless the operation failed in a retryable way, and
 * persist and unpersist share a lock and a one-way flag so a deleted row is never written back.
 */
package com.evmevex.varsity.android.library.operation;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.evmevex.varsity.android.auth.AuthenticationProvider;
import com.evmevex.varsity.android.configuration.SettingsService;
import com.evmevex.varsity.android.debug.log.DpsLog;
import com.evmevex.varsity.android.debug.log.DpsLogCategory;
import com.evmevex.varsity.android.library.model.LibraryModel;
import com.evmevex.varsity.android.library.operation.exceptions.OperationException;
import com.evmevex.varsity.android.model.Folio;
import com.evmevex.varsity.android.persistence.Persistable;
import com.evmevex.varsity.android.persistence.PersistenceManager;
import com.evmevex.varsity.android.utils.FileUtils;
import com.evmevex.varsity.android.utils.concurrent.BackgroundExecutor;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.inject.Inject;

@DatabaseTable
public class FolioArchive extends Operation<Void> implements Persistable
{
	private static Dao<FolioArchive, String> _dao = null;
	/**
	 * The DAO is built on the first call and then shared by every instance; _persistenceManager
	 * must already be statically injected, or this dereferences null.
	 */
	public static Dao<FolioArchive, String> getDao() throws SQLException
	{
		if (_dao == null)
			_dao = _persistenceManager.createDao(FolioArchive.class);

		return _dao;
	}
	
	@Inject
	BackgroundExecutor _executor;

	@Inject
	AuthenticationProvider _authenticationProvider;

	@Inject
	SettingsService _settingsService;
	
	@Inject
	LibraryModel _libraryModel;
	
	/**
	 * False means _folio may hold only what the folioId column supplied, so _getFolio still has to
	 * load the full record.
	 */
	private AtomicBoolean _haveLoadedFolio = new AtomicBoolean(false);
	
	@Inject
	static PersistenceManager _persistenceManager;
	
	@Inject
	DownloadManager _downloadManager;
	
	/**
	 * Stored as a foreign key: only the folio's id is written to folioId, and a row read back gets
	 * a folio object carrying just that id.
	 */
	@DatabaseField(columnName = "folioId", foreign = true)
	private Folio _folio;
	 
	protected FolioArchive()
	{
		super(true);
	}
	
	@Inject
	FileUtils _fileUtils;

	private final Object _persistenceLock = new Object();
	private final AtomicBoolean _unpersisted = new AtomicBoolean(false);
	
	@Override
	public void postConstruct()
	{
		super.postConstruct();

		if (this.getState().equals(OperationState.PAUSED))
		{
			this.resume();
		}
	}
	
	public void setFolio(Folio folio)
	{
		_folio = folio;
		_haveLoadedFolio.set(true);
		setOwner(folio);
	}
	
	public void persist() throws SQLException
	{		
		// Once unpersist has run, persist never writes the row back, so a late persist cannot
		// revive a removed record. The check is made under the lock that unpersist deletes under.
		synchronized (this._persistenceLock)
		{
			if (!this._unpersisted.get())
			{
				DpsLog.d(DpsLogCategory.DOWNLOAD, "now persisting FolioArchive w/id: %s and folio: %s", getId(), _getFolio());
				
				getDao().createOrUpdate(this);
			}
		}
	}

	public void unpersist() throws SQLException
	{
		// getAndSet lets only the first caller delete. Because the flag is set before the lock is
		// taken, a persist waiting on that lock skips its write.
		if (!this._unpersisted.getAndSet(true))
		{
			synchronized (this._persistenceLock)
			{
				getDao().delete(this);
			}
		}
	}
	
	protected Folio _getFolio()
	{
		synchronized (_haveLoadedFolio)
		{
			// Lazily load the full folio from the database the first time it is requested
			if (!_haveLoadedFolio.getAndSet(true))
			{
				try
				{
					// Replaces the stub with the row found by its local storage id. On a database
					// error the flag stays set, so the stub is returned from then on and no reload
					// is tried.
					setFolio(Folio.getDao().queryForId(this._folio.getLocalStorageId()));
				}
				catch (SQLException e)
				{
					DpsLog.e(DpsLogCategory.DOWNLOAD, "Database exception when getting folio, folioId = %s", this._folio.getLocalStorageId());
				}
			}
		}
		
		return _folio;
	}
	
	@Override
	protected void doWork() throws Throwable
	{
		persist();
		this._downloadManager.informOfArchive(_folio);
		this._folio.reset(this._key);
		
		if (this._settingsService.isAdobeContentViewer() && !this._authenticationProvider.isAuthenticated())
		{
			List<Folio> foliosToRemove = new ArrayList<>();
			foliosToRemove.add(this._folio);
			this._libraryModel.removeFolios(_key, foliosToRemove);
			this._folio.unpersist();
			this._libraryModel.persist();
		}
	}
	
	@Override
	protected void triggerCompletion(boolean force) throws OperationException 
	{
		super.triggerCompletion(force);
		
		// Keep the record only when the failure can still be retried
		if (force || this.getState() != OperationState.FAILED || this.isFailureTerminal())
		{
			try
			{
				this.unpersist();
			}
			catch (SQLException e)
			{
				DpsLog.e(DpsLogCategory.DATABASE, e, "Failed to remove [%s] from the Database", this);
			}
		}
	}
}
