package com.evmevex.varsity.android.library.operation;

import com.evmevex.varsity.android.model.FolioPart;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.table.DatabaseTable;

import java.sql.SQLException;

/**
 * Brings an installed section to its server version: downloads the parts that are missing or whose
 * server version is newer than the installed one, each replacing the files of the old one.
 */
@DatabaseTable
public class SectionUpdate extends BaseSectionDownload<SectionUpdate>
{
    private static Dao<SectionUpdate, String> _dao = null;

    public static Dao<SectionUpdate, String> getDao() throws SQLException
    {
        // The DAO is created on first use and then kept.
        if (_dao == null)
            _dao = _persistenceManager.createDao(SectionUpdate.class);

        return _dao;
    }

    public SectionUpdate()
    {
        super();
    }

    @Override
    public Dao<SectionUpdate, String> getInternalDao() throws SQLException
    {
        return getDao();
    }

    @Override
    protected boolean shouldDownloadPart(FolioPart<?> part)
    {
        // A part whose installed version equals or exceeds the server version is kept.
        return !part.isInstalled() || part.getInstalledVersion() < part.getCurrentServerVersion();
    }
}
