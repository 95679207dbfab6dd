/*
 * Builds ORMLite DAOs on the single application database. For an entity class it creates the table
 * if it is absent, creates the DAO, and attaches the shared ModelObjectCache as that DAO's object
 * cache.
 */
package com.evmevex.varsity.android.persistence;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class PersistenceManager {

    @Inject
    public PersistenceManager() {

    }

    public <T, ID> Dao<T, ID> createDao(Class<T> tClass, Class<ID> idClass) throws SQLException {
        ConnectionSource cs = _helper.getConnectionSource();
        TableUtils.createTableIfNotExists(cs, tClass);
        Dao<T, ID> dao = DaoManager.createDao(cs, tClass);
        dao.setObjectCache(_modelObjectCache);

        return dao;
    }

    public <T> Dao<T, String> createDao(Class<T> tClass) throws SQLException {
        // Shorthand for entities whose id type is String.
        return createDao(tClass, String.class);
    }

    @Inject
    ModelObjectCache _modelObjectCache;

    @Inject
    ApplicationOpenHelper _helper;
}
