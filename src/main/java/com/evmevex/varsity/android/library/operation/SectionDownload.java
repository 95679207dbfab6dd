package com.evmevex.varsity.android.library.operation;

import com.evmevex.varsity.android.model.Article;
import com.evmevex.varsity.android.model.FolioPart;
import com.evmevex.varsity.android.signal.Signal;
import com.evmevex.varsity.android.signal.SignalFactory;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.table.DatabaseTable;

import java.sql.SQLException;

/**
 * Downloads the parts of a section that are not installed yet. Its priority signal tells when the
 * section's priority parts are in, so the folio can be opened before the rest arrives.
 */
@DatabaseTable
public class SectionDownload extends BaseSectionDownload<SectionDownload>
{
    private static Dao<SectionDownload, String> _dao = null;

    public static Dao<SectionDownload, String> getDao() throws SQLException
    {
        // The DAO is created on first use and then kept.
        if (_dao == null)
            _dao = _persistenceManager.createDao(SectionDownload.class);

        return _dao;
    }

    private SignalFactory.SignalImpl<Void> _priorityDownloadDoneSignal;

    public SectionDownload()
    {
        super();
    }

    @Override
    public void postConstruct()
    {
        _priorityDownloadDoneSignal = _signalFactory.createSignal();
        super.postConstruct();
    }

    /**
     * Dispatched once per run, when the section's priority parts are in.
     */
    public Signal<Void> getPriorityDownloadDoneSignal()
    {
        return _priorityDownloadDoneSignal;
    }

    /**
     * Downloads the article next, if it is still to come.
     */
    public void reprioritizeArticle(Article article)
    {
        moveToFront(article);
    }

    @Override
    public Dao<SectionDownload, String> getInternalDao() throws SQLException
    {
        return getDao();
    }

    @Override
    protected boolean shouldDownloadPart(FolioPart<?> part)
    {
        return !part.isInstalled();
    }

    @Override
    protected void onPriorityPartsInstalled()
    {
        // The signal carries no value, hence null.
        _priorityDownloadDoneSignal.dispatch(null);
    }
}
