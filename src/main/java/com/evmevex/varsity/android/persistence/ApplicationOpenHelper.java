/*
 * Opens the application's SQLite database through ORMLite, using a table config from a raw
 * resource, and hands schema upgrades to the injected UpgradeHelper. The constructor allows only
 * one instance per process, counted in a static AtomicInteger, and registers custom data
 * persisters for FolioPartType and OperationType. onCreate creates no tables.
 */
package com.evmevex.varsity.android.persistence;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.field.DataPersisterManager;
import com.j256.ormlite.support.ConnectionSource;
import com.evmevex.varsity.android.R;
import com.evmevex.varsity.android.persistence.datatypes.FolioPartType;
import com.evmevex.varsity.android.persistence.datatypes.OperationType;

import java.util.concurrent.atomic.AtomicInteger;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class ApplicationOpenHelper extends OrmLiteSqliteOpenHelper {

    @Inject
    public ApplicationOpenHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION, R.raw.application_ormlite_config);
        
        int count = _instanceCount.incrementAndGet();
        // A second construction takes the count to 2, rolls it back to 1 and throws, so the first
        // instance stays the only one. The count is never decremented anywhere else.
        if (count != 1) {
            _instanceCount.decrementAndGet();
            throw new IllegalStateException("Only one instance of ApplicationOpenHelper should exist. Use Dagger Injection!");
        }

        DataPersisterManager.registerDataPersisters(FolioPartType.getSingleton());
        DataPersisterManager.registerDataPersisters(OperationType.getSingleton());
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, ConnectionSource cs, int oldVersion, int newVersion) {
        // SQLiteOpenHelper passes the stored version and DATABASE_VERSION here; for example, a
        // database at version 3 yields upgradeDatabase(db, 3, 5).
        _upgradeHelper.upgradeDatabase(db, oldVersion, newVersion);
    }

    @Inject
    UpgradeHelper _upgradeHelper;

    private static final String DATABASE_NAME = "com.evmevex.varsity.android.db";
    private static final int DATABASE_VERSION = 5;
    private static final AtomicInteger _instanceCount = new AtomicInteger(0);
}
