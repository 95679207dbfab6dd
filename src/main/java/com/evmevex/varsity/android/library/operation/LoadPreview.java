/*
 * Background operation that makes sure a folio's library preview image for one orientation is in
 * the image loader's disk cache, downloading it when the cache file is missing, and then records
 * that file's absolute path. The constructor keeps the folio and orientation, postConstruct
 * attaches the folio as owner once injection is done, and doWork runs on the worker thread that
 * Operation.run uses; getPreviewImagePath returns null until doWork has finished.
 */
package com.evmevex.varsity.android.library.operation;

import android.graphics.Bitmap;
import android.os.Process;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.evmevex.varsity.android.debug.log.DpsLog;
import com.evmevex.varsity.android.debug.log.DpsLogCategory;
import com.evmevex.varsity.android.distribution.DistributionService;
import com.evmevex.varsity.android.folioview.controller.FolioViewUtils;
import com.evmevex.varsity.android.library.model.LibraryModel;
import com.evmevex.varsity.android.model.Folio;
import com.evmevex.varsity.android.model.Orientation;

import java.io.File;
import java.io.FileNotFoundException;

import javax.inject.Inject;

public class LoadPreview extends Operation<Void> {

    @Inject DistributionService _distributionService;
    @Inject LibraryModel _libraryModel;
    @Inject FolioViewUtils _folioViewUtils;

    private Folio _folio;
    private Orientation _orientation;
    private String _previewImagePath;

    @Inject ImageLoader _imageloader;

    protected LoadPreview(Folio folio, Orientation orientation, int width, int height) {
        super(false);
        _folio = folio;
        _orientation = orientation;

        _imageloader = ImageLoader.getInstance();
    }

    @Override
    public void postConstruct() {
        super.postConstruct();
        // Runs after super.postConstruct has created the signals and registered with the operation
        // manager, so the folio registers an operation that is already wired up.
        setOwner(_folio);
    }

    @Override
    protected void doWork() throws Throwable {
        String previewURL = _distributionService.getLibraryPreviewURL(_folio, _orientation);
        File file = _imageloader.getDiscCache().get(previewURL);
        if (!file.exists()) {
            DpsLog.d(DpsLogCategory.PREVIEW_IMAGES, "[%s] [Load Preview Operation] [%s] Starting download.", Process.myTid(), _folio.getId());
            Bitmap bmp = _imageloader.loadImageSync(previewURL);
            if (bmp == null) {
                DpsLog.d(DpsLogCategory.PREVIEW_IMAGES, "[%s] [Load Preview Operation] [%s] download failed.", Process.myTid(), _folio.getId());
                // Operation.run catches this, stores it as the throwable and moves the state to
                // FAILED, so the path below is never set.
                throw new FileNotFoundException(_folio.getId() + " download failed.");
            } else {
                DpsLog.d(DpsLogCategory.PREVIEW_IMAGES, "[%s] [Load Preview Operation] [%s] download success.", Process.myTid(), _folio.getId());
            }
        }

        // Also reached when the file was already cached, in which case no download happens.
        _previewImagePath = file.getAbsolutePath();
    }

    public String getPreviewImagePath() {
        return _previewImagePath;
    }
}
