/*
 * Runs one-time migration work when the app's viewer version or its database schema changes.
 * upgradeViewer compares the viewer version stored in the UpgradePrefs preferences with the
 * running one. It queues device re-registration for older installs and records the running
 * version. It also schedules a background task that removes legacy folio directories and marks
 * that as done in the same preferences. upgradeDatabase brings the SQLite schema forward step by
 * step, and every method reads the injected fields, so injection must happen before any call.
 */
package com.evmevex.varsity.android.persistence;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.evmevex.varsity.android.MainApplication;
import com.evmevex.varsity.android.entitlement.EntitlementService;
import com.evmevex.varsity.android.utils.FileUtils;
import com.evmevex.varsity.android.utils.SharedPreferencesFactory;
import com.evmevex.varsity.android.utils.Version;
import com.evmevex.varsity.android.utils.concurrent.BackgroundExecutor;

import java.io.File;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class UpgradeHelper {

    @Inject BackgroundExecutor _backgroundExecutor;

    @Inject EntitlementService _entitlementService;

    @Inject FileUtils _fileUtils;

    @Inject SharedPreferencesFactory _sharedPreferencesFactory;

    public void upgradeViewer() {
        Version newViewerVersion = MainApplication.VIEWER_VERSION;
        Version oldViewerVersion = getOldVersion();

        // This is scheduled before any version check, so the clean-up is attempted on every launch
        // until its done flag is written, even when the version has not changed.
        cleanUpLegacyViewerFoliosIfNeeded();

        if (oldViewerVersion.equals(newViewerVersion)) {
            return;
        } else if (oldViewerVersion.equals(new Version(0, 0, 0)) && !oldPreferencesFound()) {
            setCurrentVersion();
            return;
        }

        // Installs whose stored version sorts before 31.3 get their device registration queued
        // again through the entitlement service.
        if (oldViewerVersion.compareTo(new Version(31, 3)) < 0) {
            _entitlementService.queueReregisterDevice();
        }
        setCurrentVersion();
    }

    /**
     * Each block tests oldVersion on its own, and the blocks run in ascending order. A database at
     * version 1 gets the steps for 2, 3, 4 and 5 in turn, while one at version 3 gets only 4 and
     * 5. Every step is guarded by tableExists, so tables that were never created are skipped
     * instead of failing.
     */
    public void upgradeDatabase(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Schema 2 rebuilds tables by create, copy, drop and rename. The copy uses SELECT *, so it
        // only works when the old table's columns match the new definition in number and order.
        if (oldVersion < 2) {
            /* Rebuild the article and otherfoliopart tables with their new structure */
            if (tableExists(db, "article")) {
                /* Create a temp table to hold the new structure */
                db.execSQL("CREATE TABLE `article_temp` (`articleScrollPosition` BLOB , `orientations` VARCHAR , `title` VARCHAR , `description` TEXT , `author` VARCHAR , `kicker` VARCHAR , `hasPhoto` SMALLINT , `hasVideo` SMALLINT , `hasAudio` SMALLINT , `hasSlideshow` SMALLINT , `isAdvertisement` SMALLINT , `hideFromToc` SMALLINT , `portraitPages` INTEGER , `landscapePages` INTEGER , `portraitSmoothScrolling` SMALLINT , `landscapeSmoothScrolling` SMALLINT , `targetDimensions` BLOB , `formatVersion` BLOB , `targetViewerVersion` BLOB , `portraitThumbnail` VARCHAR , `landscapeThumbnail` VARCHAR , `tocThumbnail` VARCHAR , `lastUpdated` VARCHAR , `alwaysDisplayOverlays` SMALLINT , `enableZooming` SMALLINT , `collectionData` TEXT , `index` INTEGER , `id` VARCHAR , `folioId` VARCHAR , `section` VARCHAR , `downloadSize` BIGINT , `uncompressedSize` BIGINT , `md5` VARCHAR , `downloadPriority` VARCHAR , `currentServerVersion` INTEGER , `installedVersion` INTEGER , `isInstalled` SMALLINT , `currentStateChangingOperation` VARCHAR , `tempFile` BLOB , `localStorageId` VARCHAR , `localRoot` BLOB , PRIMARY KEY (`localStorageId`) );");

                /* Copy the data into the new table */
                db.execSQL("INSERT INTO `article_temp` SELECT * FROM `article`;");

                /* Drop the old table */
                db.execSQL("DROP TABLE `article`;");

                /* Rename the temp table to the original table name */
                db.execSQL("ALTER TABLE `article_temp` RENAME TO `article`;");
            }

            if (tableExists(db, "otherfoliopart")) {
                db.execSQL("CREATE TABLE `otherfoliopart_temp` (`id` VARCHAR , `folioId` VARCHAR , `section` VARCHAR , `downloadSize` BIGINT , `uncompressedSize` BIGINT , `md5` VARCHAR , `downloadPriority` VARCHAR , `currentServerVersion` INTEGER , `installedVersion` INTEGER , `isInstalled` SMALLINT , `currentStateChangingOperation` VARCHAR , `tempFile` BLOB , `localStorageId` VARCHAR , `localRoot` BLOB , PRIMARY KEY (`localStorageId`) );");
                db.execSQL("INSERT INTO `otherfoliopart_temp` SELECT * FROM `otherfoliopart`;");
                db.execSQL("DROP TABLE `otherfoliopart`;");
                db.execSQL("ALTER TABLE `otherfoliopart_temp` RENAME TO `otherfoliopart`;");
            }

            /* Drop the partdownload table */
            db.execSQL("DROP TABLE IF EXISTS `partdownload`;");
        }

        if (oldVersion < 3) {
            if (tableExists(db, "folio")) {
                db.execSQL("ALTER TABLE `folio` ADD COLUMN `isInstantViewable` SMALLINT;");
                db.execSQL("ALTER TABLE `folio` ADD COLUMN `storeDescription` TEXT;");
            }
        }

        if (oldVersion < 4) {
            if (tableExists(db, "article")) {
                db.execSQL("ALTER TABLE `article` ADD COLUMN `isTrustedContent` SMALLINT;");
            }

            if (tableExists(db, "folio")) {
                db.execSQL("ALTER TABLE `folio` ADD `downloadEntitlementType` VARCHAR;");
                // The new column is backfilled only for rows with installedVersion above -1.
                // isFree 1 stores 'free' and isFree 0 copies entitlementType. Any other isFree
                // value, including NULL, leaves the column NULL because the CASE has no ELSE.
                db.execSQL("UPDATE `folio` SET `downloadEntitlementType` = CASE `isFree` WHEN 1 THEN 'free' WHEN 0 THEN `entitlementType` END WHERE `installedVersion` > -1;");
            }
        }

        if (oldVersion < 5) {
            if (tableExists(db, "folio")) {
                db.execSQL("ALTER TABLE `folio` ADD `priceAmountMicros` VARCHAR;");
                db.execSQL("ALTER TABLE `folio` ADD `priceCurrencyCode` VARCHAR;");
            }
        }


    }

    private boolean oldPreferencesFound() {
        // Returns true when an entitlement ticket string was saved, which upgradeViewer takes as a
        // sign of an earlier install.
        return _sharedPreferencesFactory.getSharedPreferences("EntitlementPrefs", Context.MODE_PRIVATE).getString("entitlementTicket", null) != null;
    }

    private Version getOldVersion() {
        SharedPreferences sharedPreferences = _sharedPreferencesFactory.getSharedPreferences("UpgradePrefs", Context.MODE_PRIVATE);
        // Defaults to 0.0.0 when no version has been recorded, which is the value upgradeViewer
        // checks for a first run.
        return Version.fromString(sharedPreferences.getString("oldViewerVersion", "0.0.0"));
    }

    private void setCurrentVersion() {
        SharedPreferences sharedPreferences = _sharedPreferencesFactory.getSharedPreferences("UpgradePrefs", Context.MODE_PRIVATE);
        Editor editor = sharedPreferences.edit();
        editor.putString("oldViewerVersion", MainApplication.VIEWER_VERSION.toString());
        editor.apply();
    }

    private boolean tableExists(SQLiteDatabase db, String tableName) {
        // Matches any schema entry with this name in sqlite_master, not only tables. A null cursor
        // counts as not found; otherwise the cursor is closed on both return paths.
        Cursor c = db.rawQuery("SELECT `name` FROM `sqlite_master` WHERE `name` = ?;", new String[] { tableName });
        if (c == null) {
            return false;
        }

        if (c.getCount() > 0) {
            c.close();
            return true;
        }

        c.close();
        return false;
    }

    /**
     * Schedules removal of the legacy folio directories on the background executor,
     * unless that clean-up has already been recorded as done.
     */
    protected void cleanUpLegacyViewerFoliosIfNeeded() {
        SharedPreferences sharedPreferences = _sharedPreferencesFactory.getSharedPreferences("UpgradePrefs", Context.MODE_PRIVATE);
        boolean cleanUpLegacyFoliosDone = sharedPreferences.getBoolean("cleanUpLegacyFoliosDone", false);

        if (!cleanUpLegacyFoliosDone) {
            _backgroundExecutor.execute(_cleanUpLegacyFolios);
        }
    }

    protected Runnable _cleanUpLegacyFolios = new Runnable() {
        @Override
        public void run() {
            SharedPreferences sharedPreferences = _sharedPreferencesFactory.getSharedPreferences("UpgradePrefs", Context.MODE_PRIVATE);
            File externalFilesDir = MainApplication.getAppContext().getExternalFilesDir(null);
            // Each of these three hidden directories under the app's external files directory is
            // deleted recursively if present. Entries that are missing or are plain files are left
            // alone.
            String[] pathsToDelete = new String[] { ".library", ".previews", ".temp" };

            for (String pathToDelete : pathsToDelete) {
                File file = _fileUtils.createFile(externalFilesDir, pathToDelete);

                if (file.exists() && file.isDirectory()) {
                    _fileUtils.recursiveDelete(file, null);
                }
            }

            // The flag is set only here, after the deletions, whether or not any directory
            // existed, so later launches stop scheduling the task.
            Editor editor = sharedPreferences.edit();
            editor.putBoolean("cleanUpLegacyFoliosDone", true);
            editor.apply();
        }
    };
}
