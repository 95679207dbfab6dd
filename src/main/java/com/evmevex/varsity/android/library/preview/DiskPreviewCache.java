/*
 * Stores previews on disk as PNG files, with one database row per image linking a descriptor's
 * folio id, orientation, width and height to its file. cachePreview writes the file first and
 * records it after; getPreview and hasPreview look up the row and then check the file; trimCache
 * drops the rows and files of folios outside a given list. The four cache methods and the startup
 * sweep lock the cache, and RecordManager locks its own calls, so a row and its file change
 * together. A new file whose write fails before its row is stored is deleted by the sweep the next
 * time a cache is built.
 */
package com.evmevex.varsity.android.library.preview;

import android.graphics.Bitmap;

import com.evmevex.varsity.android.debug.log.DpsLog;
import com.evmevex.varsity.android.debug.log.DpsLogCategory;
import com.evmevex.varsity.android.image.BitmapFactory;
import com.evmevex.varsity.android.image.RefCountedBitmap;
import com.evmevex.varsity.android.model.Folio;
import com.evmevex.varsity.android.persistence.ApplicationOpenHelper;
import com.evmevex.varsity.android.utils.FileUtils;
import com.evmevex.varsity.android.utils.concurrent.BackgroundExecutor;
import com.evmevex.varsity.android.utils.factories.StreamFactory;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Previews kept as PNG files in one directory, each named by a {@link FolioPreviewRecord} row.
 * The directory and the rows are changed under this cache's lock only.
 */
public class DiskPreviewCache implements PreviewCache
{
    /**
     * Keeps one {@link FolioPreviewRecord} row per cached image, in the application's database.
     */
    public static class RecordManager
    {
        private final ApplicationOpenHelper _helper;
        /**
         * Stays null until the first getDao call; every later call reuses it.
         */
        private Dao<FolioPreviewRecord, Integer> _dao = null;

        public RecordManager(ApplicationOpenHelper helper)
        {
            _helper = helper;
        }

        /**
         * The table is made on first use, so that the database is not opened where the cache is
         * built.
         */
        private synchronized Dao<FolioPreviewRecord, Integer> getDao() throws SQLException
        {
            // getDao is synchronized, so two first calls cannot both create the table and the DAO.
            if (_dao == null)
            {
                ConnectionSource connectionSource = _helper.getConnectionSource();
                // An existing table and its rows are kept, so records outlive the process.
                TableUtils.createTableIfNotExists(connectionSource, FolioPreviewRecord.class);
                _dao = DaoManager.createDao(connectionSource, FolioPreviewRecord.class);
            }
            return _dao;
        }

        synchronized FolioPreviewRecord getRecord(PreviewDescriptor descriptor) throws SQLException
        {
            // These four fields are the ones PreviewDescriptor.equals compares, so one descriptor
            // maps to one row.
            Map<String, Object> values = new HashMap<String, Object>();
            values.put("folioId", descriptor.folio.getId());
            values.put("orientation", descriptor.orientation);
            values.put("width", descriptor.dimensions.width);
            values.put("height", descriptor.dimensions.height);
            List<FolioPreviewRecord> records = getDao().queryForFieldValuesArgs(values);
            // No match gives null; if several rows match, the first one returned is used.
            return records.isEmpty() ? null : records.get(0);
        }

        synchronized void putRecord(PreviewDescriptor descriptor, File imageFile) throws SQLException
        {
            // Reusing the existing row lets createOrUpdate update it instead of inserting a second
            // row for the same descriptor. Holding the lock across the lookup and the write keeps
            // two concurrent puts from both inserting.
            FolioPreviewRecord record = getRecord(descriptor);
            if (record == null)
            {
                record = new FolioPreviewRecord();
                record.folioId = descriptor.folio.getId();
                record.orientation = descriptor.orientation;
                record.width = descriptor.dimensions.width;
                record.height = descriptor.dimensions.height;
            }
            record.cachedImageFile = imageFile;
            getDao().createOrUpdate(record);
        }

        synchronized List<FolioPreviewRecord> getRecords() throws SQLException
        {
            return getDao().queryForAll();
        }

        synchronized void removeRecord(FolioPreviewRecord record) throws SQLException
        {
            getDao().delete(record);
        }
    }

    private final File _directory;
    private final RecordManager _recordManager;
    private final FileUtils _fileUtils;
    private final StreamFactory _streamFactory;
    private final BitmapFactory _bitmapFactory;

    /**
     * Files that no record names, left by a write that did not end, are removed in the background.
     */
    public DiskPreviewCache(File directory, RecordManager recordManager, FileUtils fileUtils, StreamFactory streamFactory,
            BitmapFactory bitmapFactory, BackgroundExecutor executor)
    {
        _directory = directory;
        _recordManager = recordManager;
        _fileUtils = fileUtils;
        _streamFactory = streamFactory;
        _bitmapFactory = bitmapFactory;
        executor.execute(new Runnable()
        {
            @Override
            public void run()
            {
                removeUnrecordedFiles();
            }
        });
    }

    /**
     * A preview already on disk is kept as it is: previews read from this cache come back here.
     */
    @Override
    public synchronized void cachePreview(RefCountedBitmap bitmap, PreviewDescriptor descriptor) throws IOException, SQLException
    {
        FolioPreviewRecord record = _recordManager.getRecord(descriptor);
        // A row whose file has vanished falls through, and the image is written again at the
        // recorded path.
        if (record != null && record.cachedImageFile.isFile())
        {
            return;
        }
        // createTempFile gives a name that is unique in the directory, for example preview123.png,
        // so a new preview never overwrites another one's file.
        File imageFile = record != null ? record.cachedImageFile : _fileUtils.createTempFile("preview", ".png", _directory);
        // false opens the file for overwriting rather than appending, which matters when an old
        // recorded path is reused.
        try (OutputStream stream = _streamFactory.createFileOutputStream(imageFile, false))
        {
            // compress returns false when it fails. PNG is lossless, so the quality value of 100
            // has no effect.
            if (!bitmap.getBitmap().compress(Bitmap.CompressFormat.PNG, 100, stream))
            {
                // A throw here skips putRecord, so a new temp file is left without a row until the
                // startup sweep deletes it.
                throw new IOException("The preview " + descriptor + " could not be written to " + imageFile);
            }
        }
        _recordManager.putRecord(descriptor, imageFile);
    }

    /**
     * A record whose image is missing or unreadable is removed, with its file.
     */
    @Override
    public synchronized RefCountedBitmap getPreview(PreviewDescriptor descriptor)
    {
        try
        {
            FolioPreviewRecord record = _recordManager.getRecord(descriptor);
            if (record == null)
            {
                return null;
            }
            // A missing file and a file the factory cannot decode both end up as null here.
            RefCountedBitmap bitmap = record.cachedImageFile.isFile() ? _bitmapFactory.decodeFile(record.cachedImageFile.getPath()) : null;
            if (bitmap == null)
            {
                // The row and file are dropped, so hasPreview returns false and the next
                // cachePreview writes the image again.
                removeRecordAndFile(record);
            }
            return bitmap;
        }
        catch (SQLException e)
        {
            // A database error is treated as a miss; the caller gets null, not an exception.
            DpsLog.e(DpsLogCategory.DATABASE, e, "Cannot read the preview record of %s", descriptor);
            return null;
        }
    }

    @Override
    public synchronized boolean hasPreview(PreviewDescriptor descriptor)
    {
        try
        {
            FolioPreviewRecord record = _recordManager.getRecord(descriptor);
            // The file is not decoded here, so a corrupt file counts as present until getPreview
            // fails to read it and removes it.
            return record != null && record.cachedImageFile.isFile();
        }
        catch (SQLException e)
        {
            DpsLog.e(DpsLogCategory.DATABASE, e, "Cannot read the preview record of %s", descriptor);
            return false;
        }
    }

    @Override
    public synchronized void trimCache(List<Folio> folios) throws InterruptedException
    {
        Set<String> keptIds = new HashSet<String>();
        // The copy is made through toArray, which a synchronized list guards.
        for (Folio folio : new ArrayList<Folio>(folios))
        {
            keptIds.add(folio.getId());
        }
        try
        {
            // queryForAll returns a list, so deleting rows during the loop does not change what is
            // iterated.
            for (FolioPreviewRecord record : _recordManager.getRecords())
            {
                // Thread.interrupted clears the flag. A trim stopped part way keeps the rows it
                // has not reached yet, and a later trim removes them.
                if (Thread.interrupted())
                {
                    throw new InterruptedException("Trimming the disk preview cache was interrupted");
                }
                // With an empty folio list no id matches, so every row and file is removed.
                if (!keptIds.contains(record.folioId))
                {
                    removeRecordAndFile(record);
                }
            }
        }
        catch (SQLException e)
        {
            // A database error ends the trim part way and is only logged; the caller gets no
            // exception.
            DpsLog.e(DpsLogCategory.DATABASE, e, "Cannot trim the disk preview cache");
        }
    }

    /**
     * Callers hold the cache lock. The row is deleted before the file, so a failed file delete
     * leaves an unrecorded file, which the next startup sweep removes.
     */
    private void removeRecordAndFile(FolioPreviewRecord record) throws SQLException
    {
        _recordManager.removeRecord(record);
        // The exists check skips the warning when the file is already gone.
        if (record.cachedImageFile.exists() && !record.cachedImageFile.delete())
        {
            DpsLog.w(DpsLogCategory.PREVIEW_IMAGES, "Cannot delete the cached preview %s", record.cachedImageFile);
        }
    }

    /**
     * Runs on the executor thread, and synchronized makes it wait for any cache call in progress,
     * so a file whose row is about to be written is not taken for a stray.
     */
    private synchronized void removeUnrecordedFiles()
    {
        try
        {
            Set<File> recordedFiles = new HashSet<File>();
            for (FolioPreviewRecord record : _recordManager.getRecords())
            {
                recordedFiles.add(record.cachedImageFile);
            }
            // listFiles returns null when the directory is missing or cannot be read, and then
            // nothing is deleted.
            File[] files = _directory.listFiles();
            if (files != null)
            {
                for (File file : files)
                {
                    // File.equals compares path names, so a record's file matches only when its
                    // stored path has the same form as the directory listing's.
                    if (!recordedFiles.contains(file))
                    {
                        // recursiveDelete also removes any subdirectory found in the preview
                        // directory.
                        _fileUtils.recursiveDelete(file, null);
                    }
                }
            }
        }
        catch (SQLException e)
        {
            DpsLog.e(DpsLogCategory.DATABASE, e, "Cannot list the disk preview records");
        }
    }
}
