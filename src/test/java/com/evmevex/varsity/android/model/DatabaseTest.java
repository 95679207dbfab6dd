/*
 * Checks the database that ApplicationOpenHelper opens, in three situations: a fresh install, an
 * upgrade of a hand-built version-one file, and a Folio written and then read back through its
 * DAO. Fields are injected before each test and the process is ended after it, so each test starts
 * from its own database file.
 */
package com.evmevex.varsity.android.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.evmevex.varsity.android.AppTestSupport;
import com.evmevex.varsity.android.model.vo.FolioDescriptor;
import com.evmevex.varsity.android.persistence.ApplicationOpenHelper;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.inject.Inject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The app's database, as the app opens it at its start. */
@RunWith(RobolectricTestRunner.class)
public class DatabaseTest
{
    @Inject
    ApplicationOpenHelper _helper;
    @Inject
    FolioFactory _folioFactory;

    @Before
    public void inject()
    {
        AppTestSupport.inject(this);
    }

    @After
    public void endProcess() throws Exception
    {
        AppTestSupport.endProcess();
    }

    private Set<String> columns(SQLiteDatabase db, String table)
    {
        Set<String> columns = new HashSet<>();
        try (Cursor cursor = db.rawQuery("PRAGMA table_info(`" + table + "`)", null))
        {
            while (cursor.moveToNext())
            {
                columns.add(cursor.getString(1));
            }
        }
        return columns;
    }

    @Test
    public void freshInstallCreatesTheTablesWithTheColumnsOfVersionFive() throws Exception
    {
        // Both DAOs are obtained before the helper is asked for the database, so the schema is
        // read after the app's usual setup.
        Article.getDao();
        Folio.getDao();

        SQLiteDatabase db = _helper.getReadableDatabase();
        assertEquals(5, db.getVersion());
        // The article table must have exactly 42 columns, so adding or dropping a column changes
        // this count.
        assertEquals(42, columns(db, "article").size());
        assertTrue(columns(db, "article").containsAll(List.of("articleScrollPosition", "index", "isTrustedContent", "localRoot")));
        assertTrue(columns(db, "folio").containsAll(List.of("isInstantViewable", "storeDescription", "downloadEntitlementType",
                "priceAmountMicros", "priceCurrencyCode")));
    }

    @Test
    public void versionOneDatabaseIsUpgradedToFiveAndKeepsItsRows()
    {
        // Builds an old-style database at the path the app uses for its own file. It holds only
        // the folio and otherfoliopart tables in their earlier layouts.
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(
                RuntimeEnvironment.getApplication().getDatabasePath("com.evmevex.varsity.android.db"), null);
        old.execSQL("CREATE TABLE `folio` (`localStorageId` VARCHAR, `id` VARCHAR, `isFree` SMALLINT, `entitlementType` VARCHAR, "
                + "`installedVersion` INTEGER, PRIMARY KEY (`localStorageId`))");
        // There are three rows: F1 is paid with a receipt, F2 is free with an empty entitlement
        // type, and F3 is paid with installedVersion minus one.
        old.execSQL("INSERT INTO `folio` VALUES ('L1', 'F1', 0, 'receipt', 1), ('L2', 'F2', 1, '', 1), ('L3', 'F3', 0, 'receipt', -1)");
        old.execSQL("CREATE TABLE `otherfoliopart` (`id` VARCHAR, `folioId` VARCHAR, `section` VARCHAR, `downloadSize` BIGINT, "
                + "`uncompressedSize` BIGINT, `md5` VARCHAR, `downloadPriority` VARCHAR, `currentServerVersion` INTEGER, "
                + "`installedVersion` INTEGER, `isInstalled` SMALLINT, `currentStateChangingOperation` VARCHAR, `tempFile` BLOB, "
                + "`localStorageId` VARCHAR, `localRoot` BLOB)");
        old.execSQL("INSERT INTO `otherfoliopart` (`id`, `localStorageId`) VALUES ('P1', 'LP1')");
        // Marking the file as version 1 and closing it means the helper finds an old version and
        // has to upgrade it to 5 when asked for a writable database.
        old.setVersion(1);
        old.close();

        SQLiteDatabase db = _helper.getWritableDatabase();

        assertEquals(5, db.getVersion());
        // Ordering by id reads F1, F2, F3. F1 keeps receipt, F2 gets free from its isFree flag,
        // and F3 has both new columns null.
        try (Cursor cursor = db.rawQuery("SELECT `downloadEntitlementType`, `priceCurrencyCode` FROM `folio` ORDER BY `id`", null))
        {
            cursor.moveToNext();
            assertEquals("receipt", cursor.getString(0));
            cursor.moveToNext();
            assertEquals("free", cursor.getString(0));
            cursor.moveToNext();
            assertTrue(cursor.isNull(0) && cursor.isNull(1));
        }
        // The old part row survives the upgrade and can still be found by its storage id.
        try (Cursor cursor = db.rawQuery("SELECT `id` FROM `otherfoliopart` WHERE `localStorageId` = ?", new String[] { "LP1" }))
        {
            assertTrue(cursor.moveToNext());
            assertEquals("P1", cursor.getString(0));
        }
    }

    @Test
    public void folioReadBackIsInjectedPostConstructedAndThenServedFromTheObjectCache() throws Exception
    {
        FolioDescriptor descriptor = new FolioDescriptor();
        descriptor.id = "F1";
        descriptor.productId = "P1";
        descriptor.isFree = true;
        // The folio is persisted and the object cache cleared, so the next query has to build a
        // new instance from the stored row.
        Folio created = _folioFactory.createFolio(descriptor);
        created.persist();
        Folio.getDao().clearObjectCache();

        Folio loaded = Folio.getDao().queryForId(created.getLocalStorageId());

        assertNotSame(created, loaded);
        assertEquals("P1", loaded.getProductId());
        assertTrue(loaded.isFree());
        // The loaded instance has its library model injected and a changed signal set up, which
        // happens as part of loading.
        assertNotNull(loaded._libraryModel);
        assertNotNull(loaded.getChangedSignal());
        // A second query returns the very same instance, served from the cache that the first
        // query refilled.
        assertSame(loaded, Folio.getDao().queryForId(created.getLocalStorageId()));
    }
}
