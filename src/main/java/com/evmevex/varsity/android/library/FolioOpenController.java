package com.evmevex.varsity.android.library;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.evmevex.varsity.android.MainApplication;
import com.evmevex.varsity.android.configuration.SettingsService;
import com.evmevex.varsity.android.debug.log.DpsLog;
import com.evmevex.varsity.android.debug.log.DpsLogCategory;
import com.evmevex.varsity.android.folioview.FolioActivity;
import com.evmevex.varsity.android.model.Folio;

import java.io.File;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * One instance per graph, so the cached auto-open setting is read only once per app run.
 */
@Singleton
public class FolioOpenController {
    @Inject SettingsService _settingsService;
    private Boolean _autoOpenConfig = null;

    @Inject
    public FolioOpenController() {
    }

    /**
     * Determines whether a newly-downloaded {@link Folio} can be automatically opened,
     * based on configuration settings and whether the {@link Folio} is viewable.
     *
     * @param folio   The {@link Folio} to check.
     *
     * @return true if the {@link Folio} should be automatically opened, false otherwise
     */
    public boolean canAutoOpenFolio(Folio folio) {
        // The setting is read lazily and kept; later changes to it are not picked up.
        if (_autoOpenConfig == null) {
            _autoOpenConfig = _settingsService.getBoolean("AutoOpenFolioAfterDownload");
            if (_autoOpenConfig == null) {
                // A missing setting counts as off.
                _autoOpenConfig = false;
            }
        }

        return _autoOpenConfig && folio.isViewable();
    }

    /**
     * Opens an already-installed {@link Folio} with the appropriate {@link android.content.Intent}.
     *
     * @param folio The {@link Folio} to open
     */
    public void openFolio(Folio folio) {
        Activity currentActivity = MainApplication.getCurrentActivity();
        if (currentActivity != null) {
            Intent intent = new Intent(currentActivity, FolioActivity.class);
            intent.putExtra("folioId", folio.getId());
            // Brings an existing FolioActivity forward instead of stacking a new one.
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            currentActivity.startActivity(intent);
        } else {
            // Without a foreground activity the request is logged and dropped.
            DpsLog.e(DpsLogCategory.ACTIVITY, "Cannot open folio because the currentActivity is null");
        }
    }

    /**
     * Opens a standalone {@link Folio} with the appropriate {@link android.content.Intent}.
     *
     * @param dir The directory the {@link Folio} is located in
     */
    public void openFolio(File dir) {
        Activity currentActivity = MainApplication.getCurrentActivity();
        if (currentActivity != null) {
            Intent intent = new Intent(currentActivity, FolioActivity.class);
            // the directory is passed as a file URI
            intent.putExtra("folio_dir", Uri.fromFile(dir));
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            currentActivity.startActivity(intent);
        } else {
            DpsLog.e(DpsLogCategory.ACTIVITY, "Cannot open folio because the currentActivity is null");
        }
    }
}
