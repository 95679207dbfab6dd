/*
 * Stores folio parts that are not articles in their own table, and hands FolioPart the DAO it uses
 * to save and delete them.
 */
package com.evmevex.varsity.android.model;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.table.DatabaseTable;

import java.sql.SQLException;

/**
 * A folio part that is not an article.
 */
@DatabaseTable(tableName = "otherfoliopart")
public class OtherFolioPart extends FolioPart<OtherFolioPart>
{
    private static Dao<OtherFolioPart, String> _dao = null;

    public static Dao<OtherFolioPart, String> getDao() throws SQLException
    {
        // The DAO is created on the first call and kept for every later one; _persistenceManager
        // must already be set, or this call throws NullPointerException.
        if (_dao == null)
            _dao = _persistenceManager.createDao(OtherFolioPart.class);

        return _dao;
    }

    @Override
    protected Dao<OtherFolioPart, String> getPartDao() throws SQLException
    {
        return getDao();
    }
}
