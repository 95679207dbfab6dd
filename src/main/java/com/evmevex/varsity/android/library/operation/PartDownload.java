package com.evmevex.varsity.android.library.operation;

import com.evmevex.varsity.android.ViewerExceptionCode;
import com.evmevex.varsity.android.debug.log.DpsLog;
import com.evmevex.varsity.android.debug.log.DpsLogCategory;
import com.evmevex.varsity.android.distribution.DistributionService;
import com.evmevex.varsity.android.library.operation.exceptions.SectionDownloadException;
import com.evmevex.varsity.android.model.Folio;
import com.evmevex.varsity.android.model.FolioPart;
import com.evmevex.varsity.android.utils.FileUtils;
import com.evmevex.varsity.android.utils.HttpUtils;
import com.evmevex.varsity.android.utils.factories.StreamFactory;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.security.MessageDigest;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipInputStream;

import javax.inject.Inject;

/**
 * Downloads one part's archive and installs it. The archive is fetched from
 * {@code <folio's server version>/<part id>.zip} of the folio's content on the distribution server
 * into the part's temporary file in the folio's folder, going on from the bytes already there
 * (a ranged GET; a server that answers 200 sends it all again). It must have the part's
 * download size and MD5; its files, which must add up to the part's uncompressed size when that is
 * known, are unpacked into a new folder that then replaces the part's folder. The part is then
 * marked installed.
 * <p/>
 * It is the part's state-changing operation, and its progress is the number of bytes of the
 * archive on the device. Pausing stops the transfer and keeps the bytes received for the next
 * download of the part; cancelling deletes them. Failures are {@link SectionDownloadException}s:
 * NETWORK_UNAVAILABLE, FULFILLMENT_ERROR (a bad answer or archive, which is deleted),
 * NO_FREE_DISK_SPACE or SD_FILESYSTEM_ERROR.
 */
public class PartDownload extends Operation<Long>
{
    private static final int BUFFER_SIZE = 16 * 1024;

    @Inject
    DistributionService _distributionService;

    @Inject
    HttpUtils _httpUtils;

    @Inject
    StreamFactory _streamFactory;

    @Inject
    FileUtils _fileUtils;

    private final FolioPart<?> _part;

    protected PartDownload(FolioPart<?> part)
    {
        super(true);
        _part = part;
        _isCancelable = true;
        _isPausable = true;
        _isDeterminate = true;
    }

    @Override
    public void postConstruct()
    {
        super.postConstruct();
        setOwner(_part);
    }

    @Override
    protected void doWork() throws Throwable
    {
        // The part's folder is the parent of its root. It is created here because the temporary
        // archive and the staging folder both live in it.
        File folder = _part.getLocalRoot().getParentFile();
        if (!folder.isDirectory() && !folder.mkdirs())
        {
            throw new SectionDownloadException(ViewerExceptionCode.SD_FILESYSTEM_ERROR, "Cannot create " + folder);
        }

        // The temporary file is created once and persisted, so a paused or interrupted download
        // carries on in the same file next time.
        File archive = _part.getTempFile();
        if (archive == null)
        {
            try
            {
                archive = _fileUtils.createTempFile(_part.getId() + "-", ".zip", folder);
            }
            catch (IOException e)
            {
                throw diskException(e);
            }
            _part.setTempFile(_key, archive);
            _part.persist();
        }

        // If the file already holds the download size or more, no request is made. An oversized
        // file then fails the size check in verify().
        long received = archive.length();
        if (received < _part.getDownloadSize())
        {
            received = fetch(archive, received);
        }
        updateProgress(received);
        // This is the last chance to pause or cancel before verifying and unpacking.
        checkForInterruption(true);

        verify(archive);
        unpack(archive);

        // The archive is deleted and forgotten before the part is marked installed, so an
        // installed part never points at a leftover temporary file.
        archive.delete();
        _part.setTempFile(_key, null);
        _part.setInstalled(_key, true);
        _part.persist();
        DpsLog.d(DpsLogCategory.DOWNLOAD, "Part %s of %s installed in %s", _part.getId(), _part.getFolio(), _part.getLocalRoot());
    }

    /**
     * Deletes the bytes received when the download is cancelled.
     */
    @Override
    protected void cleanUp()
    {
        if (isCancelled())
        {
            discard(_part.getTempFile());
        }
    }

    /**
     * Appends the rest of the archive to what is there, or writes it anew when the server sends it
     * all; returns the archive's length.
     */
    private long fetch(File archive, long received) throws Throwable
    {
        Folio folio = _part.getFolio();
        Integer version = folio.getServerVersion();
        // A null server version is taken as 0. For example, version 3 and part "p1" give
        // "3/p1.zip".
        String url = _distributionService.getFolioContentURL(folio.getId(), (version != null ? version : 0) + "/" + _part.getId() + ".zip");
        HttpURLConnection connection = _httpUtils.createConnection(url, null, received);
        if (connection == null)
        {
            throw new SectionDownloadException(ViewerExceptionCode.NETWORK_UNAVAILABLE, "Cannot connect to " + url);
        }
        InputStream input = null;
        OutputStream output = null;
        try
        {
            int status;
            try
            {
                status = connection.getResponseCode();
                // Appending is used only when the status shows the range was honoured. Any other
                // success status means the whole archive is coming.
                boolean append = HttpUtils.canSupportRange(status);
                if (!append && !HttpUtils.isHttpSuccessful(status))
                {
                    throw new SectionDownloadException(ViewerExceptionCode.FULFILLMENT_ERROR, "HTTP " + status + " for " + url);
                }
                // When the server resends everything, counting starts again at 0 and the file is
                // overwritten.
                received = append ? received : 0;
                input = connection.getInputStream();
                output = _streamFactory.createFileOutputStream(archive, append);
            }
            catch (SectionDownloadException e)
            {
                throw e;
            }
            catch (IOException e)
            {
                // A failure after the input was opened but before the file could be opened is a
                // storage failure. Failures before that are network failures.
                throw output == null && input != null ? diskException(e) : networkException(url, e);
            }

            byte[] buffer = new byte[BUFFER_SIZE];
            while (true)
            {
                // Checked before every read, so a pause or cancel stops the transfer between
                // buffers.
                checkForInterruption(true);
                int count;
                try
                {
                    count = input.read(buffer);
                }
                catch (IOException e)
                {
                    throw networkException(url, e);
                }
                if (count < 0)
                {
                    break;
                }
                try
                {
                    output.write(buffer, 0, count);
                }
                catch (IOException e)
                {
                    throw diskException(e);
                }
                received += count;
                updateProgress(received);
            }
            try
            {
                // Closing here lets a failed final write count as a disk failure. Setting output
                // to null keeps the finally block from closing it again.
                output.close();
                output = null;
            }
            catch (IOException e)
            {
                throw diskException(e);
            }
        }
        finally
        {
            close(input);
            close(output);
            connection.disconnect();
        }
        return received;
    }

    /**
     * The archive must have the part's size and MD5; a bad one is deleted.
     */
    private void verify(File archive) throws Throwable
    {
        // The size is checked first, so a file of the wrong size is never hashed.
        long length = archive.length();
        if (length != _part.getDownloadSize())
        {
            discard(archive);
            throw new SectionDownloadException(ViewerExceptionCode.FULFILLMENT_ERROR,
                    "Part " + _part.getId() + " has " + length + " bytes, not " + _part.getDownloadSize());
        }
        // With no MD5 known, only the size is checked.
        if (_part.getMd5() == null)
        {
            return;
        }

        MessageDigest digest = _streamFactory.getMD5Digest();
        InputStream input = null;
        try
        {
            input = _streamFactory.createMonitoredFileInputStream(archive, BUFFER_SIZE);
            byte[] buffer = new byte[BUFFER_SIZE];
            int count;
            while ((count = input.read(buffer)) >= 0)
            {
                digest.update(buffer, 0, count);
            }
        }
        catch (IOException e)
        {
            throw diskException(e);
        }
        finally
        {
            close(input);
        }

        StringBuilder md5 = new StringBuilder();
        for (byte b : digest.digest())
        {
            // Each byte becomes two lowercase hex digits. The expected value is trimmed and
            // compared without regard to case.
            md5.append(String.format(Locale.US, "%02x", b));
        }
        if (!md5.toString().equalsIgnoreCase(_part.getMd5().trim()))
        {
            discard(archive);
            throw new SectionDownloadException(ViewerExceptionCode.FULFILLMENT_ERROR,
                    "Part " + _part.getId() + " has MD5 " + md5 + ", not " + _part.getMd5());
        }
    }

    /**
     * Unpacks the archive into a new folder beside the part's folder, then puts it in its place.
     */
    private void unpack(File archive) throws Throwable
    {
        File root = _part.getLocalRoot();
        // The staging folder is "<root name>.unpacking" beside the root. A leftover from an
        // earlier run is removed first.
        File staging = new File(root.getParentFile(), root.getName() + ".unpacking");
        if (staging.exists())
        {
            _fileUtils.recursiveDelete(staging, null);
        }
        // The trailing separator stops a sibling whose name starts with the staging name from
        // passing the prefix check.
        String stagingPath = staging.getCanonicalPath() + File.separator;

        long unpacked = 0;
        ZipInputStream zip = null;
        try
        {
            zip = _streamFactory.createZipInputStream(_streamFactory.createFileInputStream(archive, BUFFER_SIZE));
            byte[] buffer = new byte[BUFFER_SIZE];
            ZipEntry entry;
            while ((entry = zip.getNextEntry()) != null)
            {
                checkForInterruption(true);
                File target = new File(staging, entry.getName());
                // Entries such as "../x" that resolve outside the staging folder are refused.
                if (!target.getCanonicalPath().startsWith(stagingPath))
                {
                    throw new SectionDownloadException(ViewerExceptionCode.FULFILLMENT_ERROR, "Entry " + entry.getName() + " leaves the part's folder");
                }
                if (entry.isDirectory())
                {
                    target.mkdirs();
                    continue;
                }
                target.getParentFile().mkdirs();
                OutputStream output = _streamFactory.createFileOutputStream(target, false);
                try
                {
                    int count;
                    while ((count = zip.read(buffer)) >= 0)
                    {
                        output.write(buffer, 0, count);
                        // Counts uncompressed bytes over all entries, for the size check below.
                        unpacked += count;
                    }
                }
                finally
                {
                    output.close();
                }
            }
        }
        catch (ZipException e)
        {
            discard(archive);
            throw new SectionDownloadException(ViewerExceptionCode.FULFILLMENT_ERROR, "Part " + _part.getId() + " is no archive: " + e);
        }
        catch (IOException e)
        {
            throw diskException(e);
        }
        finally
        {
            close(zip);
        }

        // An uncompressed size of 0 or less means it is unknown, and then this check is skipped.
        if (_part.getUncompressedSize() > 0 && unpacked != _part.getUncompressedSize())
        {
            _fileUtils.recursiveDelete(staging, null);
            discard(archive);
            throw new SectionDownloadException(ViewerExceptionCode.FULFILLMENT_ERROR,
                    "Part " + _part.getId() + " unpacks to " + unpacked + " bytes, not " + _part.getUncompressedSize());
        }
        // The old folder is removed so the staging folder can take its name.
        if (root.exists())
        {
            _fileUtils.recursiveDelete(root, null);
        }
        if (!staging.renameTo(root))
        {
            throw new SectionDownloadException(ViewerExceptionCode.SD_FILESYSTEM_ERROR, "Cannot move " + staging + " to " + root);
        }
    }

    /**
     * Deletes an archive that is not to be continued and forgets it, so the next download of the
     * part starts anew.
     */
    private void discard(File archive)
    {
        // Errors while persisting are only logged, so the failure that led to the discard is the
        // one reported.
        if (archive != null)
        {
            archive.delete();
        }
        try
        {
            _part.setTempFile(_key, null);
            _part.persist();
        }
        catch (Exception e)
        {
            DpsLog.e(DpsLogCategory.DATABASE, e, "Cannot store part %s", _part.getId());
        }
    }

    private static SectionDownloadException networkException(String url, IOException e)
    {
        return new SectionDownloadException(ViewerExceptionCode.NETWORK_UNAVAILABLE, "Download of " + url + " broke off: " + e);
    }

    /**
     * A full disk (ENOSPC) or another failure of the device's storage.
     */
    private static SectionDownloadException diskException(IOException e)
    {
        // String.valueOf turns a null message into "null", so the checks below cannot throw.
        String message = String.valueOf(e.getMessage());
        boolean full = message.contains("ENOSPC") || message.toLowerCase(Locale.US).contains("no space");
        return new SectionDownloadException(full ? ViewerExceptionCode.NO_FREE_DISK_SPACE : ViewerExceptionCode.SD_FILESYSTEM_ERROR,
                "Storage failure: " + e);
    }

    /**
     * Close failures are only logged, so they never hide the operation's own result or failure.
     */
    private static void close(Closeable closeable)
    {
        if (closeable != null)
        {
            try
            {
                closeable.close();
            }
            catch (IOException e)
            {
                DpsLog.w(DpsLogCategory.DOWNLOAD, e, "Cannot close %s", closeable);
            }
        }
    }
}
