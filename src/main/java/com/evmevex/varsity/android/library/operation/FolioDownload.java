/*
 * Downloads the sections of a folio as an Operation, keeps itself as its own table row, and
 * reports each stage to the tracker service. shouldDownloadSection skips installed sections, and
 * downloadSection starts and watches one SectionDownload per section. The first priority-done
 * signal from a section download marks the folio viewable and persists it on the executor. Callers
 * can ask for an article to be fetched first. Before sections start, the request is queued and
 * preDownloadExtra hands the queue to the first active section download; afterwards it goes
 * straight to the running download of the article's section.
 */
package com.evmevex.varsity.android.library.operation;

import com.google.common.base.MoreObjects;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.table.DatabaseTable;
import com.evmevex.varsity.android.ViewerException;
import com.evmevex.varsity.android.ViewerExceptionCode;
import com.evmevex.varsity.android.analytics.AnalyticsFolioDownloadErrorType;
import com.evmevex.varsity.android.analytics.AnalyticsFolioDownloadPathingState;
import com.evmevex.varsity.android.analytics.PurchaseType;
import com.evmevex.varsity.android.debug.log.DpsLog;
import com.evmevex.varsity.android.debug.log.DpsLogCategory;
import com.evmevex.varsity.android.library.operation.exceptions.FolioDownloadException;
import com.evmevex.varsity.android.library.operation.exceptions.ManifestRetrievalFailedException;
import com.evmevex.varsity.android.library.operation.exceptions.MetadataRetrievalFailedException;
import com.evmevex.varsity.android.library.operation.exceptions.SectionDownloadException;
import com.evmevex.varsity.android.model.Article;
import com.evmevex.varsity.android.model.Folio;
import com.evmevex.varsity.android.model.Section;
import com.evmevex.varsity.android.persistence.ModelObjectCache;
import com.evmevex.varsity.android.signal.Signal;

import java.sql.SQLException;
import java.util.ArrayDeque;

@DatabaseTable
public class FolioDownload extends BaseFolioDownload<FolioDownload>
{
	@SuppressWarnings("unchecked") 
	private static Dao<FolioDownload, String> _dao = null;
	/**
	 * Same lazily built, shared DAO as FolioArchive; _persistenceManager must be set before the
	 * first call.
	 */
	public static Dao<FolioDownload, String> getDao() throws SQLException
	{
		if (_dao == null)
			_dao = _persistenceManager.createDao(FolioDownload.class);
		
		return _dao;
	}
	
	/**
	 * Article most recently sent to a section download; asking for it again returns true without
	 * any work.
	 */
	private Article _lastPrioritized = null;
		
	/**
	 * Articles requested before sections start, oldest first, each at most once; guarded by its
	 * own monitor.
	 */
	private ArrayDeque<Article> _pendingPrioritizedArticleQueue = new ArrayDeque<Article>();
	
	public FolioDownload()
	{
		super();
	}
	
	@Override
	public void postConstruct()
	{
		if (this.getId() != null)
		{
			// Registers this instance under its id in the DAO's object cache before the base setup
			// runs; an instance with no id yet is not cached.
			try
			{
				((ModelObjectCache) getDao().getObjectCache()).silentPut(FolioDownload.class, this.getId(), this);
			}
			catch (SQLException e)
			{
				DpsLog.e(DpsLogCategory.DATABASE, e, "The was a problem adding a FolioDownload to the database cache");
			}
		}
		
		super.postConstruct();
	}
	
	public boolean prioritizeArticle(Article article)
	{
		boolean ret = false;
		
		// Identity comparison: prioritizing the same Article object twice is a no-op that still
		// reports success.
		if (article == this._lastPrioritized) 
		{
			ret = true;
		}
		else if (this._getFolio().isViewable())
		{
			Operation sectionDl;
			Section section;

			if (this._preDownloadComplete)
			{
				section = article.getSection();
				
				if (this._getActiveSections().contains(section))
				{
					sectionDl = section.getCurrentStateChangingOperation();
					
					// Only a running SectionDownload can take the request. Otherwise control falls
					// through to the queue block, which refuses it because sections have already
					// started.
					if ((sectionDl instanceof SectionDownload) && sectionDl.isActive())
					{
						this._lastPrioritized = article;
						
						((SectionDownload) sectionDl).reprioritizeArticle(article);
						
						return true;
					}
				}
			}

			// Not downloading yet; remember the article so it is prioritized once sections start.
			// Once they have started the queue is not read again, so the request is refused.
			synchronized (_pendingPrioritizedArticleQueue)
			{
				// Rechecked under the lock because preDownloadExtra may have set the flag and
				// drained the queue since the check above.
				if (this._preDownloadComplete)
				{
					return false;
				}
				// Remove then add moves a repeat to the tail: with [A, B], asking for A again
				// gives [B, A].
				this._pendingPrioritizedArticleQueue.remove(article);
				this._pendingPrioritizedArticleQueue.add(article);
			}
			
			ret = true;
		}
		
		return ret;
	}
	
	@Override
	public Dao<FolioDownload, String> getInternalDao() throws SQLException 
	{
		return getDao();
	}
	
	@Override
	protected void preDownloadExtra()
	{
		this.updateProgressState(FolioDownloadProgress.State.DOWNLOADING);
		
		// Set before the queue is drained, so later requests either go to a live section download
		// or are refused, never left in a queue that is no longer read.
		this._preDownloadComplete = true;
		
		if (this._getActiveSections().size() > 0)
		{
			// The first element in the iteration order of the active-section collection receives
			// every queued article.
			Section firstSection = (Section) this._getActiveSections().toArray()[0];
			SectionDownload firstSectionDl = (SectionDownload) firstSection.getCurrentStateChangingOperation();

			this.prioritizePendingArticles(firstSectionDl);
		}
	}
	
	@Override
	protected boolean shouldDownloadSection(Section section)
	{
		return !section.isInstalled();
	}
	
	@Override
	protected void downloadSection(Section section)
	{
		Operation sectionDownload = this._operationFactory.createSectionDownload(section);
		
		// Watched before start, so the priority-done handler is attached before the download
		// begins on the executor.
		this.watchOperation(section);
		
		try
		{
			sectionDownload.start(this._executor);
		}
		catch (DoubleStartException e)
		{
			DpsLog.e(DpsLogCategory.DISTRIBUTION, e);
		}
	}
	
	@Override
	protected void watchOperation(Section section)
	{
		super.watchOperation(section);
		
		Operation operation = section.getCurrentStateChangingOperation();
		
		if (operation instanceof SectionDownload)
		{
			((SectionDownload)operation).getPriorityDownloadDoneSignal().addOnce(this._priorityDownloadDoneSignalHandler);
		}
	}
	
	private Signal.Handler<Void> _priorityDownloadDoneSignalHandler = new Signal.Handler<Void>()
	{
		@Override
		public void onDispatch(Void result)
		{
			// Later signals find the folio already viewable and do nothing.
			if (!FolioDownload.this._getFolio().isViewable())
			{
				FolioDownload.this._getFolio().setViewable(FolioDownload.this._key, true);
				
				final Folio folioToPersist = FolioDownload.this._getFolio();
				
				Runnable persistTask = new Runnable()
				{
					@Override
					public void run()
					{
						try
						{
							folioToPersist.persist();
						}
						catch (SQLException e)
						{
							DpsLog.e(DpsLogCategory.DATABASE, e, "Error when trying to persist folio [%s] to database", folioToPersist);
						}
					}
				};
				
				// The persist runs on the executor rather than on the dispatching thread, and a
				// failure there is only logged.
				FolioDownload.this._executor.execute(persistTask);
			}
		}
	};

	@Override
	protected void onSectionDownloadDone(Operation<BaseSectionDownload.Progress> operation) {}

	private void prioritizePendingArticles(SectionDownload sectionDl)
	{		
		synchronized (_pendingPrioritizedArticleQueue)
		{			
			// With a null section download the queue is still cleared, which drops the queued
			// requests.
			if (!this._pendingPrioritizedArticleQueue.isEmpty() && sectionDl != null)
			{
				for (Article pendingArticle : this._pendingPrioritizedArticleQueue)
				{						
					sectionDl.reprioritizeArticle(pendingArticle);
				}
				
				// The last queued article becomes _lastPrioritized, matching the tail-ordering
				// kept in prioritizeArticle.
				this._lastPrioritized = this._pendingPrioritizedArticleQueue.getLast();
			}
			
			this._pendingPrioritizedArticleQueue.clear();
		}
	}
	
	@Override
	protected void trackStartResume()
	{
		Folio folio = this._getFolio();
		// No active sections and no bytes counts as a fresh start, and anything else counts as a
		// resume. The entitlement type stored here is what trackComplete later reads back.
		if (this._getActiveSections().isEmpty() && this._progress.getBytesDownloaded() == 0)
		{
			PurchaseType purchaseType = PurchaseType.calculateDownloadEntitlementType(folio);
			folio.setDownloadEntitlementType(this._key, purchaseType.getViewerPurchaseTypeNotation());
			_trackerService.trackFolioDownloadStarted(folio.getId(),
													  folio.getIssueId(),
													  purchaseType,
													  folio.getSubscriberId(),
													  folio.getSubscriberType());
		}
		else
		{
			_trackerService.trackFolioDownloadResume(folio.getId());
		}
	}

	@Override
	protected void trackComplete()
	{
		Folio folio = this._getFolio();
		_trackerService.trackFolioDownloadCompleted(folio.getId(),
													folio.getIssueId(),
													PurchaseType.getPurchaseType(folio.getDownloadEntitlementType()),
													folio.getSubscriberId(),
													folio.getSubscriberType());
	}
	
	@Override
	protected void trackFailure(Throwable failure)
	{
		// Metadata and manifest failures map by code: network loss to NETWORK_ERROR, server or
		// parse errors to FULFILLMENT_ERROR, and any other code to VIEWER_ERROR.
		if (failure instanceof MetadataRetrievalFailedException || failure instanceof ManifestRetrievalFailedException)
		{
			ViewerException ve = (ViewerException) failure;
			ViewerExceptionCode code = ve.getErrorCode();

			if (code == ViewerExceptionCode.NETWORK_UNAVAILABLE)
			{
				_trackerService.trackFolioDownloadFailed(_getFolio(), AnalyticsFolioDownloadErrorType.NETWORK_ERROR);
			}
			else if (code == ViewerExceptionCode.INTERNAL_SERVER_ERROR || code == ViewerExceptionCode.PARSE_ERROR)
			{
				_trackerService.trackFolioDownloadFailed(_getFolio(), AnalyticsFolioDownloadErrorType.FULFILLMENT_ERROR);
			}
			else
			{
				_trackerService.trackFolioDownloadFailed(_getFolio(), AnalyticsFolioDownloadErrorType.VIEWER_ERROR);
			}
		}
		else
		{
			_trackerService.trackFolioDownloadFailed(_getFolio(), AnalyticsFolioDownloadErrorType.VIEWER_ERROR);
		}
	}
	
	@Override
	protected void trackCancel()
	{
		// A cancel is reported only when some section was active or some bytes had arrived.
		if (!this._getActiveSections().isEmpty() || this._progress.getBytesDownloaded() > 0)
		{
			_trackerService.trackFolioDownloadCancelled(_getFolio());
		}
	}
	
	@Override
	protected void trackRecoverableError(Throwable failure)
	{
		// Stays null for failure types not matched below, and firstNonNull then reports
		// VIEWER_ERROR.
		AnalyticsFolioDownloadErrorType errorType = null;
		
		if (failure instanceof SectionDownloadException)
		{
			SectionDownloadException sectionException = (SectionDownloadException) failure;
			switch (sectionException.getErrorCode())
			{
				case NO_FREE_DISK_SPACE:
				case SD_FILESYSTEM_ERROR:
				{
					errorType = AnalyticsFolioDownloadErrorType.DISK_ERROR;
					break;
				}
				case FULFILLMENT_ERROR:
				{
					errorType = AnalyticsFolioDownloadErrorType.FULFILLMENT_ERROR;
					break;
				}
				case NETWORK_UNAVAILABLE:
				{
					errorType = AnalyticsFolioDownloadErrorType.NETWORK_ERROR;
					break;
				}
				case UNKNOWN_ERROR:
				default:
				{
					errorType = AnalyticsFolioDownloadErrorType.VIEWER_ERROR;
					break;
				}
			}
		}
		else if (failure instanceof FolioDownloadException)
		{
			FolioDownloadException downloadException = (FolioDownloadException) failure;
			// Only a rejected download completion is reported
			if (downloadException.getErrorCode() != ViewerExceptionCode.DOWNLOAD_COMPLETE_NOT_ACCEPTED)
			{
				return;
			}
			errorType = AnalyticsFolioDownloadErrorType.VIEWER_ERROR;
		}
		_trackerService.trackFolioDownloadRecoverableError(this._getFolio(), MoreObjects.firstNonNull(errorType, AnalyticsFolioDownloadErrorType.VIEWER_ERROR));
	}

	@Override
	protected void trackPaused()
	{
		// A user pause and a pause for another download are reported as distinct pathing states.
		_trackerService.trackFolioDownloadPause(_getFolio(), AnalyticsFolioDownloadPathingState.PAUSED_BY_USER);
	}

	@Override
	protected void trackPausedByAnotherDownload()
	{
		_trackerService.trackFolioDownloadPause(_getFolio(), AnalyticsFolioDownloadPathingState.PAUSED_BY_DOWNLOAD);
	}
}
