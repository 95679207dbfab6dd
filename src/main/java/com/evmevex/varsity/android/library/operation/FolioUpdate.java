package com.evmevex.varsity.android.library.operation;

import com.evmevex.varsity.android.debug.log.DpsLog;
import com.evmevex.varsity.android.debug.log.DpsLogCategory;
import com.evmevex.varsity.android.model.Section;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.table.DatabaseTable;

import java.sql.SQLException;

/**
 * Brings a downloaded folio to its server version: the manifest of that version is read, so new
 * articles are added, changed ones take their new versions and dropped ones are removed with
 * their files; then each section that is missing or older than its server version is brought in
 * by a {@link SectionUpdate}, which downloads only its new and changed parts.
 */
@DatabaseTable
public class FolioUpdate extends BaseFolioDownload<FolioUpdate>
{
    /**
     * Created on first use and reused afterwards.
     */
    private static Dao<FolioUpdate, String> _dao = null;

    public static Dao<FolioUpdate, String> getDao() throws SQLException
    {
        if (_dao == null)
            _dao = _persistenceManager.createDao(FolioUpdate.class);

        return _dao;
    }

    public FolioUpdate()
    {
        super();
    }

    @Override
    public Dao<FolioUpdate, String> getInternalDao() throws SQLException
    {
        return getDao();
    }

    @Override
    protected boolean shouldDownloadSection(Section section)
    {
        // A missing section, or one behind its server version: installed 2 with server 3 is
        // updated, 3 with 3 is not.
        return !section.isInstalled() || section.getInstalledVersion() < section.getServerVersion();
    }

    @Override
    protected void downloadSection(Section section)
    {
        Operation<?> sectionUpdate = _operationFactory.createSectionUpdate(section);
        // The section is watched before its update starts.
        watchOperation(section);
        try
        {
            sectionUpdate.start(_executor);
        }
        catch (DoubleStartException e)
        {
            // A double start is only logged, and the folio update goes on.
            DpsLog.e(DpsLogCategory.DISTRIBUTION, e);
        }
    }
}
