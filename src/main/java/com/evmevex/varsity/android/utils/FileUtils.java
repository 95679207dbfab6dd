/*
 * Wraps file-system operations behind an injectable singleton, so callers can create files, temp
 * files and StatFs objects, check paths and delete directory trees. Path lookup retries a missing
 * path in other Unicode normalization forms. The handler injected through the constructor is used
 * only by handleAbsoluteHtmlResourcesLink, which turns an HTMLResources-relative link into a file
 * URI under a folio directory and asks the handler to open it.
 */
package com.evmevex.varsity.android.utils;

import android.net.Uri;
import android.os.StatFs;

import com.evmevex.varsity.android.debug.log.DpsLog;
import com.evmevex.varsity.android.debug.log.DpsLogCategory;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.text.Normalizer;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class FileUtils
{
    /**
     * Order matters: normalizeUnicodeInFilePath tries NFD before NFC and keeps the first form
     * whose path exists.
     */
    private static final Normalizer.Form[]      UNICODE_NORMALIZATION_FORMS = new Normalizer.Form[]
                                                                            {
            Normalizer.Form.NFD, Normalizer.Form.NFC                       };

    private ExternalIntentHandler _externalIntentHandler;

    @Inject
    public FileUtils(ExternalIntentHandler externalIntentHandler)
    {
        _externalIntentHandler = externalIntentHandler;
    }

    /**
     * Recursively deletes the given directory.
     * 
     * @param targetDirectory Directory to delete.
     * @param extraCriteria optional, can be null. Any extra stipulation for the files/sub-folders that should be deleted; only entries accepted by the filter
     *            are deleted.
     * @return true if everything that should be deleted was deleted
     */
    public boolean recursiveDelete(File targetDirectory, FileFilter extraCriteria)
    {
        if (targetDirectory == null)
            throw new NullPointerException();

        boolean success = true;
        if (targetDirectory.isDirectory())
        {
            File[] subfiles = targetDirectory.listFiles();
            if (subfiles != null)
            {
                for (File subfile : subfiles)
                {
                    // The recursive call comes first in the conjunction, so every child is still
                    // visited after an earlier failure; once success is false, this directory
                    // itself is left in place.
                    success = recursiveDelete(subfile, extraCriteria) && success;
                }
            }
        }

        // A filter that rejects the directory keeps it and still returns true, so a filtered-out
        // entry does not count as a failure. A plain file skips the listing above and comes
        // straight here.
        if (success && (extraCriteria == null || extraCriteria.accept(targetDirectory)))
        {
            success = targetDirectory.delete();
        }

        return success;
    }

    public File createTempFile(String prefix, String suffix, File dir) throws IOException
    {
        return File.createTempFile(prefix, suffix, dir);
    }

    public File createFile(String filename)
    {
        return new File(filename);
    }

    public File createFile(File parent, String child)
    {
        return new File(parent, child);
    }

    public File appendPathToFile(File file, String pathToAppend)
    {
        return createFile(file.getAbsolutePath() + File.separatorChar + pathToAppend);
    }

    public StatFs createStatFs(String path)
    {
        return new StatFs(path);
    }

    public boolean pathExists(String path)
    {
        return new File(path).exists();
    }

    /**
     * If the path doesn't exist as given, tries it in NFD and then NFC, and returns the appropriately normalized
     * path if we've located the file.
     */
    public String normalizeUnicodeInFilePath(String path)
    {
        String normalizedPath = path;
        if (!pathExists(path))
        {
            for (Normalizer.Form form : UNICODE_NORMALIZATION_FORMS)
            {
                // Forms the path already satisfies are skipped, since normalizing would give back
                // the same string. If neither form finds a file, the original path is returned.
                if (!Normalizer.isNormalized(path, form))
                {
                    String normalized = Normalizer.normalize(path, form);
                    if (pathExists(normalized))
                    {
                        normalizedPath = normalized;
                        break;
                    }
                }
            }
        }

        return normalizedPath;
    }

    public boolean handleAbsoluteHtmlResourcesLink(String linkTarget, File folioDir)
    {

        final String HTML_RESOURCES_FOLDER = "HTMLResources";
        boolean externalIntentSuccessful = false;
        if (linkTarget.startsWith(HTML_RESOURCES_FOLDER))
        {
            // Map the absolute HTMLResources link to a file URI in the folio directory.
            Uri targetFileUri = Uri.parse(linkTarget.replaceFirst(HTML_RESOURCES_FOLDER, "file://" + this.appendPathToFile(folioDir, HTML_RESOURCES_FOLDER)
                    .getAbsolutePath()));

            File targetFile = UriUtils.fileFromUri(targetFileUri);

            // A missing target is logged and reported as false without asking the handler.
            if (targetFile.exists())
            {
                externalIntentSuccessful = _externalIntentHandler.handleFileUri(targetFileUri);
                if (!externalIntentSuccessful)
                {
                    DpsLog.w(DpsLogCategory.FOLIO_VIEW, "link to an HTMLResources file that cannot be handled: %s", targetFileUri);
                }
            }
            else
            {
                DpsLog.w(DpsLogCategory.FOLIO_VIEW, "link to an HTMLResources file that does not exist: %s", targetFileUri);
            }
        }
        else
        {
            DpsLog.w(DpsLogCategory.FOLIO_VIEW, "not an HTMLResources link: %s", linkTarget);
        }

        return externalIntentSuccessful;
    }
}
