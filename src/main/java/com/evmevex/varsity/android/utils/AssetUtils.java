/*
 * Checks the app's packaged assets for an index.html entry, in the banner folder or in the library
 * folder, answering with a boolean.
 */
package com.evmevex.varsity.android.utils;

import android.content.Context;

import com.evmevex.varsity.android.debug.log.DpsLog;
import com.evmevex.varsity.android.debug.log.DpsLogCategory;

import java.io.IOException;
import java.util.Arrays;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class AssetUtils {

    private Context _context;

    @Inject
    public AssetUtils(Context context) {
        super();
        _context = context;
    }

    public boolean evaluateBannerAvailability() {
        boolean evaluationResult = false;
        try {
            // Only the direct entries of the folder are compared, so an index.html inside a
            // subfolder does not count.
            String[] bannerAssets = _context.getAssets().list("banner");

            for (String asset : bannerAssets) {
                if ("index.html".equals(asset)) {
                    evaluationResult = true;
                    break;
                }
            }
        } catch (IOException e) {
            // An IOException is logged and the method returns false, so the banner is treated as
            // absent.
            DpsLog.e(
                    DpsLogCategory.WEBVIEW,
                    "Unable to evaluate existence of EntitlementBanner. No Banner will be shown.");
        }
        return evaluationResult;
    }

    public boolean isHtmlLibraryAvailable() {
        boolean accessible = false;
        try {
            String[] assets = _context.getAssets().list("library");
            // The match must be exact and case-sensitive; as with the banner check, a listing
            // failure leaves the result false.
            accessible = Arrays.asList(assets).contains("index.html");
        } catch (IOException e) {
            DpsLog.e(DpsLogCategory.WEBVIEW, "Unable to evaluate existence of HTML library.");
        }
        return accessible;
    }
}
