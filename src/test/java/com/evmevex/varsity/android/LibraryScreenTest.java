/*
 * Drives LibraryActivity under Robolectric against the PublisherServer that AppTestSupport starts
 * once per JVM, with one test per behaviour of the library screen. Background work posts its
 * results to the main looper, which Robolectric runs only when idled, so the tests wait with
 * idleUntil, which idles the looper on every poll. Settings are system properties: setting() saves
 * each key's earlier value once, and endProcess restores those values, stops any server of the
 * test's own and then clears the app's statics. Tests that change server data or stop the server
 * use serveDataCopy, leaving the shared data folder untouched. recordStartedOperations injects the
 * app's singleton OperationManager through AppTestModule and records the operations started from
 * then on.
 */
package com.evmevex.varsity.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.evmevex.varsity.android.analytics.TrackerService;
import com.evmevex.varsity.android.configuration.SettingsService;
import com.evmevex.varsity.android.folioview.FolioActivity;
import com.evmevex.varsity.android.library.CoverGroup;
import com.evmevex.varsity.android.library.CoverView;
import com.evmevex.varsity.android.library.EntitlementBannerView;
import com.evmevex.varsity.android.library.operation.FolioDownload;
import com.evmevex.varsity.android.library.operation.FolioPurchase;
import com.evmevex.varsity.android.library.operation.FolioUpdate;
import com.evmevex.varsity.android.library.operation.LibraryUpdate;
import com.evmevex.varsity.android.library.operation.Operation;
import com.evmevex.varsity.android.library.operation.OperationManager;
import com.evmevex.varsity.android.library.operation.OperationState;
import com.evmevex.varsity.android.library.operation.RegisterReceipt;
import com.evmevex.varsity.android.library.settings.SettingsActivity;
import com.evmevex.varsity.android.model.Folio;
import com.evmevex.varsity.android.purchasing.PurchasingServiceFactory;
import com.evmevex.varsity.android.signal.Signal;
import com.evmevex.varsity.stubs.server.PublisherServer;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.inject.Inject;
import javax.inject.Singleton;

import dagger.Module;
import dagger.Provides;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The native library screen, launched as the launcher activity against the server stand-in: its
 * covers and previews, taps on covers, purchases, sign-out and folio updates, the menu, sign-in, the analytics
 * opt-in, the info panel and the banner.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h731dp-xhdpi")
public class LibraryScreenTest
{
    /**
     * These fields are set only after AppTestSupport.inject runs, directly or through
     * recordStartedOperations; before that they are null.
     */
    @Inject
    TrackerService _trackerService;
    @Inject
    OperationManager _operationManager;
    @Inject
    PurchasingServiceFactory _purchasingServiceFactory;

    /** The server stand-in of the test's own, on a copy of the data that the test changes; null for none. */
    private PublisherServer _ownServer;

    /** The values the settings this test changed had before (null: unset). */
    private final Map<String, String> _changedSettings = new HashMap<>();

    /**
     * Runs before every test; it starts the shared server only the first time but resets ServerUrl
     * to it each time.
     */
    @Before
    public void startServer() throws Exception
    {
        AppTestSupport.startServer();
    }

    @After
    public void endProcess() throws Exception
    {
        // Each key holds the value it had before its first change, so one restore undoes any
        // number of later changes; a null value means the property was unset, so it is cleared
        // rather than set.
        for (Map.Entry<String, String> setting : _changedSettings.entrySet())
        {
            if (setting.getValue() == null)
            {
                System.clearProperty(setting.getKey());
            }
            else
            {
                System.setProperty(setting.getKey(), setting.getValue());
            }
        }
        // Only tests that called serveDataCopy have a server of their own.
        if (_ownServer != null)
        {
            _ownServer.stop();
        }
        AppTestSupport.endProcess();
    }

    /**
     * containsKey rather than a null check, because an unset property is saved as null:
     * setting("A", "x") then setting("A", "y") keeps null for A, so teardown clears A.
     */
    private void setting(String key, String value)
    {
        if (!_changedSettings.containsKey(key))
        {
            _changedSettings.put(key, System.getProperty(key));
        }
        System.setProperty(key, value);
    }

    /** Starts a server stand-in of the test's own on a copy of the data, points the app at it and returns the copy. */
    private Path serveDataCopy() throws Exception
    {
        // A fresh temporary folder per call, so a test's deletions and edits touch only its copy.
        Path data = Files.createTempDirectory("data");
        AppTestSupport.copy(new File("stubs/server/data").toPath(), data);
        // Port 0 lets the system pick a free port, so this server cannot clash with the shared
        // one.
        _ownServer = PublisherServer.start(data.toFile(), 0);
        // Goes through setting() so that teardown points ServerUrl back at the shared server.
        setting("ServerUrl", _ownServer.getUrl());
        return data;
    }

    /** Runs the main thread's posted work until the condition holds, and then what was posted before. */
    private static void idleUntil(final Callable<Boolean> condition) throws Exception
    {
        // AppTestSupport.await polls every 50 ms for up to ten seconds; idling inside each poll
        // runs the work posted since the last one, without which the condition could never change.
        AppTestSupport.await(new Callable<Boolean>()
        {
            @Override
            public Boolean call() throws Exception
            {
                ShadowLooper.idleMainLooper();
                return condition.call();
            }
        });
        // One more idle runs whatever the last poll of the condition itself posted.
        ShadowLooper.idleMainLooper();
    }

    /** Launches the library and lets its first update end and its covers show. */
    private static LibraryActivity launch() throws Exception
    {
        // setup() takes the activity through create, start, postCreate, resume and visible in one
        // call.
        LibraryActivity activity = Robolectric.buildActivity(LibraryActivity.class).setup().get();
        awaitCovers(activity);
        return activity;
    }

    private static void awaitCovers(final LibraryActivity activity) throws Exception
    {
        idleUntil(new Callable<Boolean>()
        {
            @Override
            public Boolean call()
            {
                int folioCount = activity._libraryModel.getFolios().size();
                // All three must hold: no library-wide operation running, at least one folio, and
                // one visible cover per folio. The count check waits out the grid still filling
                // after the update ends; with 2 folios and 1 cover this returns false.
                return activity._libraryModel.getCurrentStateChangingOperation() == null && folioCount > 0 && covers(activity).size() == folioCount;
            }
        });
    }

    private static Folio folio(LibraryActivity activity, String id)
    {
        // Returns null when no folio has the id.
        return activity._libraryModel.getFolios().get(id);
    }

    /** The covers the grid shows. */
    private static List<CoverView> covers(LibraryActivity activity)
    {
        List<CoverView> covers = new ArrayList<>();
        // Walks the whole decor view tree, so covers in any container are found.
        addCovers(activity.getWindow().getDecorView(), covers);
        return covers;
    }

    private static void addCovers(View view, List<CoverView> covers)
    {
        // Hidden CoverViews, such as an empty slot of the last row, are skipped, and the children
        // of a CoverView are not searched.
        if (view instanceof CoverView && view.getVisibility() == View.VISIBLE)
        {
            covers.add((CoverView) view);
        }
        else if (view instanceof ViewGroup)
        {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
            {
                addCovers(((ViewGroup) view).getChildAt(i), covers);
            }
        }
    }

    private static CoverView cover(LibraryActivity activity, Folio folio)
    {
        for (CoverView cover : covers(activity))
        {
            // Covers are matched by their title text, so of two folios with the same title the
            // first cover found is returned.
            if (((TextView) cover.findViewById(R.id.cover_title)).getText().toString().equals(folio.getIssueTitle()))
            {
                return cover;
            }
        }
        throw new AssertionError("No cover of " + folio.getIssueTitle());
    }

    private static Menu menu(LibraryActivity activity)
    {
        return shadowOf(activity).getOptionsMenu();
    }

    /** Picks the item of the options menu, which has to be there. */
    private static void pick(LibraryActivity activity, int itemId)
    {
        // Asserting first makes an item that the settings removed fail the test, instead of the
        // action silently doing nothing.
        assertNotNull(menu(activity).findItem(itemId));
        menu(activity).performIdentifierAction(itemId, 0);
        // Idles so that what the item posts, such as a dialog or an intent, has happened before
        // the caller checks it.
        ShadowLooper.idleMainLooper();
    }

    /** The publisher's banner page, which the app does not ship, added to the app's assets. */
    private static void bundleBanner() throws Exception
    {
        File apk = File.createTempFile("banner", ".apk");
        apk.deleteOnExit();
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk)))
        {
            zip.putNextEntry(new ZipEntry("assets/banner/index.html"));
            zip.write("<p>Subscribers read every issue.</p>".getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        RuntimeEnvironment.getApplication().getAssets().addAssetPath(apk.getPath());
    }

    private static String latestAlertMessage()
    {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Returns "" while no alert has been shown, so polls can compare without a null check.
        return dialog == null ? "" : String.valueOf(shadowOf(dialog).getMessage());
    }

    private static void awaitSignInTitle(final LibraryActivity activity, final int titleId) throws Exception
    {
        idleUntil(new Callable<Boolean>()
        {
            @Override
            public Boolean call()
            {
                // Also waits for the library operation to end, since the title can change before
                // sign-in or sign-out has finished.
                return activity._libraryModel.getCurrentStateChangingOperation() == null
                        && activity.getString(titleId).equals(menu(activity).findItem(R.id.menu_library_sign_in).getTitle().toString());
            }
        });
    }

    private static List<Dialog> signInDialogs()
    {
        List<Dialog> dialogs = new ArrayList<>();
        for (Dialog dialog : ShadowDialog.getShownDialogs())
        {
            // isShowing leaves out dismissed dialogs, and the username field tells the sign-in
            // dialog apart from others such as the analytics prompt.
            if (dialog.isShowing() && dialog.findViewById(R.id.auth_username) != null)
            {
                dialogs.add(dialog);
            }
        }
        return dialogs;
    }

    /** Records the operations the app makes from now on, in their order. */
    private List<Operation<?>> recordStartedOperations()
    {
        // Injects first, because the handler is added to the injected OperationManager.
        AppTestSupport.inject(this);
        final List<Operation<?>> started = new CopyOnWriteArrayList<>();
        // Operations added before this call are not recorded, so index 0 is the first operation
        // the test's next action starts.
        _operationManager.getCurrentOperations().getAddSignal().add(new Signal.Handler<List<Operation<?>>>()
        {
            @Override
            public void onDispatch(List<Operation<?>> added)
            {
                started.addAll(added);
            }
        });
        return started;
    }

    private static String coverState(LibraryActivity activity, Folio folio)
    {
        return ((TextView) cover(activity, folio).findViewById(R.id.cover_state)).getText().toString();
    }

    /** Waits until the folio has no operation running and the condition holds. */
    private static void awaitFolio(final Folio folio, final Callable<Boolean> condition) throws Exception
    {
        idleUntil(new Callable<Boolean>()
        {
            @Override
            public Boolean call() throws Exception
            {
                // Requires both that no operation is running on the folio and that the condition
                // holds, so the condition is never read halfway through an operation.
                return folio.getCurrentStateChangingOperation() == null && condition.call();
            }
        });
    }

    @Test
    public void libraryShowsOneCoverPerFolioWithItsPreviewAndTheProgressBarWhileItUpdates() throws Exception
    {
        // Only create and start, to see the state before the first update ends: a LibraryUpdate
        // running and the progress bar shown.
        ActivityController<LibraryActivity> controller = Robolectric.buildActivity(LibraryActivity.class).create().start();
        final LibraryActivity activity = controller.get();
        View progressBar = activity.findViewById(R.id.libraryProgressBar);
        assertTrue(activity._libraryModel.getCurrentStateChangingOperation() instanceof LibraryUpdate);
        assertEquals(View.VISIBLE, progressBar.getVisibility());

        // The remaining lifecycle steps, after which the update runs to its end.
        controller.postCreate(null).resume().visible().windowFocusChanged(true);
        awaitCovers(activity);
        assertEquals(View.INVISIBLE, progressBar.getVisibility());
        // The shared server data lists two folios.
        assertEquals(2, activity._libraryModel.getFolios().size());
        // No banner, because no banner page is bundled in this test.
        assertNull(activity.findViewById(R.id.entitlement_banner));

        for (final Folio folio : activity._libraryModel.getFolios().values())
        {
            // Compares only the centre pixel with the served file, since the cover may show the
            // preview at another size.
            Bitmap served = android.graphics.BitmapFactory.decodeFile("stubs/server/data/previews/" + folio.getId() + "/portrait.png");
            final int colour = served.getPixel(served.getWidth() / 2, served.getHeight() / 2);
            // Previews load in the background, so each cover is polled until its centre pixel
            // matches.
            idleUntil(new Callable<Boolean>()
            {
                @Override
                public Boolean call()
                {
                    Bitmap shown = ((BitmapDrawable) ((ImageView) cover(activity, folio).findViewById(R.id.cover_preview)).getDrawable()).getBitmap();
                    return shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2) == colour;
                }
            });
        }
    }

    @Test
    public void tapBuysAnUnpaidFolioDownloadsAFreeOneAndOpensAViewableOne() throws Exception
    {
        LibraryActivity activity = launch();
        final Folio unpaid = folio(activity, "sample-issue-2");
        final Folio free = folio(activity, "sample-issue-1");

        // Recording starts after launch, so the library update's own operations are not in the
        // list.
        List<Operation<?>> started = recordStartedOperations();

        cover(activity, unpaid).performClick();
        // The tap starts the purchase on the spot, so it is already first in the list.
        final Operation<?> purchase = started.get(0);
        assertTrue(purchase instanceof FolioPurchase);
        final String purchaseFailed = activity.getString(R.string.purchase_failed);
        // Without setAnswersPaid(true) the purchase is expected to fail and show the
        // purchase_failed alert.
        idleUntil(new Callable<Boolean>()
        {
            @Override
            public Boolean call()
            {
                return latestAlertMessage().equals(purchaseFailed);
            }
        });
        assertEquals(OperationState.FAILED, purchase.getState());
        assertNull(unpaid.getCurrentStateChangingOperation());
        assertFalse(unpaid.isViewable());

        cover(activity, free).performClick();
        // Taken from the end of the list, because the failed purchase and whatever followed it
        // come before.
        assertTrue(started.get(started.size() - 1) instanceof FolioDownload);
        idleUntil(new Callable<Boolean>()
        {
            @Override
            public Boolean call()
            {
                return free.isViewable() && free.getCurrentStateChangingOperation() == null;
            }
        });
        // AutoOpenFolioAfterDownload is off in the bundled settings.
        assertNull(shadowOf(activity).getNextStartedActivity());

        // A viewable folio is now expected to open on a tap rather than download again.
        cover(activity, free).performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(new ComponentName(activity, FolioActivity.class), opened.getComponent());
        assertEquals("sample-issue-1", opened.getStringExtra("folioId"));
    }

    @Test
    public void downloadedFolioOpensByItselfWhenTheSettingsSaySo() throws Exception
    {
        // Set before launch so that the library starts with the setting already in place.
        setting("AutoOpenFolioAfterDownload", "true");
        final LibraryActivity activity = launch();
        final Folio free = folio(activity, "sample-issue-1");

        cover(activity, free).performClick();
        final List<Intent> started = new ArrayList<>();
        // Each getNextStartedActivity call consumes the intent it returns, so intents are kept in
        // a list across polls; otherwise one found in an earlier poll would be lost.
        idleUntil(new Callable<Boolean>()
        {
            @Override
            public Boolean call()
            {
                Intent intent = shadowOf(activity).getNextStartedActivity();
                if (intent != null)
                {
                    started.add(intent);
                }
                return !started.isEmpty();
            }
        });
        assertTrue(free.isViewable());
        assertEquals(new ComponentName(activity, FolioActivity.class), started.get(0).getComponent());
        assertEquals("sample-issue-1", started.get(0).getStringExtra("folioId"));
    }

    @Test
    public void signInFromTheMenuOpensOneDialogTurnsTheItemIntoSignOutAndSignOutEndsIt() throws Exception
    {
        final LibraryActivity activity = launch();
        awaitSignInTitle(activity, R.string.library_action_signin);

        // Picked twice on purpose: the second pick must not open a second dialog.
        pick(activity, R.id.menu_library_sign_in);
        pick(activity, R.id.menu_library_sign_in);
        assertEquals(1, signInDialogs().size());
        final AlertDialog dialog = (AlertDialog) signInDialogs().get(0);
        final TextView error = (TextView) dialog.findViewById(R.id.auth_error);

        ((EditText) dialog.findViewById(R.id.auth_username)).setText("reader@example.com");
        ((EditText) dialog.findViewById(R.id.auth_password)).setText("wrong");
        // With the wrong password the dialog is expected to stay open and show the error text.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idleUntil(new Callable<Boolean>()
        {
            @Override
            public Boolean call()
            {
                return error.getVisibility() == View.VISIBLE;
            }
        });
        assertEquals(activity.getString(R.string.auth_failed), error.getText().toString());
        assertTrue(dialog.isShowing());
        assertFalse(activity._libraryModel.isSignedIn());

        ((EditText) dialog.findViewById(R.id.auth_password)).setText("varsity-reader");
        // The password the stub server accepts; the menu item then turns into sign-out.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        awaitSignInTitle(activity, R.string.library_action_signout);
        assertTrue(activity._libraryModel.isSignedIn());
        assertFalse(dialog.isShowing());

        // The same menu item now signs out, without opening a dialog.
        pick(activity, R.id.menu_library_sign_in);
        awaitSignInTitle(activity, R.string.library_action_signin);
        assertFalse(activity._libraryModel.isSignedIn());
        assertTrue(signInDialogs().isEmpty());
    }

    @Test
    public void menuFollowsTheSettingsPrivacyPolicyOpensTheBrowserAndAboutShowsTheVersion() throws Exception
    {
        final LibraryActivity activity = launch();
        // These items are absent under the bundled settings.
        for (int itemId : new int[] { R.id.menu_my_library_update_library, R.id.menu_library_engrave_render_time, R.id.menu_library_sdcard, R.id.menu_library_search })
        {
            assertNull(menu(activity).findItem(itemId));
        }
        assertTrue(menu(activity).findItem(R.id.menu_library_subscribe).isVisible());

        // The device's browser.
        Uri privacyPolicy = Uri.parse("https://www.example.com/privacy");
        // Gives the VIEW intent for the policy URL an activity to resolve to, as a browser on a
        // device would.
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "com.example.browser";
        browser.activityInfo.name = "com.example.browser.Browser";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, privacyPolicy), browser);
        pick(activity, R.id.menu_library_privacy_policy);
        Intent browse = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browse.getAction());
        assertEquals(privacyPolicy, browse.getData());

        pick(activity, R.id.menuMyLibShowAbout);
        String about = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
        assertEquals(activity.getString(R.string.about_app_name) + "\n\nv1.0 (1)", about);

        // Under these four settings the sign-in, subscribe, privacy-policy and analytics items are
        // expected to be removed, while About stays.
        setting("IntegratorId", "");
        setting("Marketplace/Amazon/DefaultSubscription", "");
        setting("PrivacyPolicyUrl", "file:///sdcard/privacy.html");
        setting("Analytics/ShowOptInDialog", "false");
        // The menu is rebuilt from posted work, so the test polls until the subscribe item is
        // gone.
        activity.invalidateOptionsMenu();
        idleUntil(new Callable<Boolean>()
        {
            @Override
            public Boolean call()
            {
                return menu(activity).findItem(R.id.menu_library_subscribe) == null;
            }
        });
        for (int itemId : new int[] { R.id.menu_library_sign_in, R.id.menu_library_subscribe, R.id.menu_library_privacy_policy, R.id.menu_library_analytics })
        {
            assertNull(menu(activity).findItem(itemId));
        }
        assertNotNull(menu(activity).findItem(R.id.menuMyLibShowAbout));
    }

    @Test
    public void analyticsPromptIsAnsweredOnceAndTheSettingsScreenChangesTheAnswer() throws Exception
    {
        ActivityController<LibraryActivity> controller = Robolectric.buildActivity(LibraryActivity.class).setup();
        LibraryActivity activity = controller.get();
        // Injected after setup, so the graph of this test's app exists and the tracker service is
        // the app's own.
        AppTestSupport.inject(this);
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.analytics_prompt_message), shadowOf(prompt).getMessage().toString());
        assertFalse(_trackerService.getTrackerEnabled());

        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(_trackerService.getTrackerEnabled());
        // Pause and resume must not show the prompt again; assertSame checks that no newer alert
        // appeared.
        controller.pause().resume();
        assertSame(prompt, ShadowAlertDialog.getLatestAlertDialog());

        pick(activity, R.id.menu_library_analytics);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(new ComponentName(activity, SettingsActivity.class), intent.getComponent());
        // REORDER_TO_FRONT brings back a settings screen that is already open instead of stacking
        // another.
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0);

        // Built from the intent the menu sent, as the system would start it; the checkbox is
        // expected to write through to the same tracker singleton.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        CheckBox trackerEnabled = (CheckBox) settings.findViewById(R.id.settings_analytics_enabled);
        assertTrue(trackerEnabled.isChecked());
        trackerEnabled.performClick();
        assertFalse(_trackerService.getTrackerEnabled());
    }

    @Test
    public void entitlementBannerShowsWhenBundledAndHidesOnSignInWhenSetToAutoHide() throws Exception
    {
        // Both the setting and the bundled page must be in place before launch, since the banner
        // is checked right after launch.
        setting("AutoHideEntitlementBanner", "true");
        bundleBanner();
        final LibraryActivity activity = launch();
        final EntitlementBannerView banner = (EntitlementBannerView) activity.findViewById(R.id.entitlement_banner);
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertEquals("file:///android_asset/banner/index.html", shadowOf(banner).getLastLoadedUrl());

        activity._libraryModel.signIn("reader@example.com", "varsity-reader");
        idleUntil(new Callable<Boolean>()
        {
            @Override
            public Boolean call()
            {
                // Waits for GONE rather than INVISIBLE, and for sign-in to finish, before checking
                // the signed-in state.
                return banner.getVisibility() == View.GONE && activity._libraryModel.getCurrentStateChangingOperation() == null;
            }
        });
        assertTrue(activity._libraryModel.isSignedIn());

        activity._libraryModel.signOut();
        idleUntil(new Callable<Boolean>()
        {
            @Override
            public Boolean call()
            {
                return banner.getVisibility() == View.VISIBLE;
            }
        });
        assertFalse(activity._libraryModel.isSignedIn());
    }

    @Test
    @Config(application = ContentViewerApplication.class)
    public void contentViewerShowsTheInfoPanelWhileSignedOutWithAnEmptyLibrary() throws Exception
    {
        bundleBanner();
        // Only create and start, to catch the info panel before the first update fills the
        // library.
        ActivityController<LibraryActivity> controller = Robolectric.buildActivity(LibraryActivity.class).create().start();
        LibraryActivity activity = controller.get();
        View infoView = activity.findViewById(R.id.libraryInfoView);
        assertEquals(View.VISIBLE, infoView.getVisibility());

        controller.postCreate(null).resume().visible().windowFocusChanged(true);
        awaitCovers(activity);
        assertEquals(View.INVISIBLE, infoView.getVisibility());
        // No banner in this mode, even when one is bundled.
        assertNull(activity.findViewById(R.id.entitlement_banner));

        TextView learnMore = (TextView) activity.findViewById(R.id.library_info_learn_more);
        ((Spanned) learnMore.getText()).getSpans(0, learnMore.length(), ClickableSpan.class)[0].onClick(learnMore);
        Intent browse = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browse.getAction());
        assertEquals(Uri.parse("https://example.com/library-help"), browse.getData());

        TextView signIn = (TextView) activity.findViewById(R.id.library_info_sign_in);
        ((Spanned) signIn.getText()).getSpans(0, signIn.length(), ClickableSpan.class)[0].onClick(signIn);
        // Idles so that the dialog the link opens is showing before it is counted.
        ShadowLooper.idleMainLooper();
        assertEquals(1, signInDialogs().size());

        pick(activity, R.id.menuMyLibShowAbout);
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().endsWith(activity.getString(R.string.about_legal)));
    }

    @Test
    @Config(qualifiers = "w800dp-h1280dp-xhdpi")
    public void emptySlotOfTheLastRowShowsNoCover() throws Exception
    {
        LibraryActivity activity = launch();
        List<CoverView> covers = covers(activity);
        // The wider screen gives three columns; with two folios one slot stays empty and is
        // hidden, so two covers are counted.
        assertEquals(3, ((CoverGroup) covers.get(0).getParent()).getNumColumns());
        assertEquals(2, covers.size());
    }

    @Test
    public void signOutTakesBackWhatOnlyTheAccountGave() throws Exception
    {
        final LibraryActivity activity = launch();
        final Folio paid = folio(activity, "sample-issue-2");
        activity._libraryModel.signIn("reader@example.com", "varsity-reader");
        awaitFolio(paid, new Callable<Boolean>()
        {
            @Override
            public Boolean call()
            {
                // "account" is the entitlement type of a folio the signed-in account gives.
                return "account".equals(paid.getEntitlementType()) && activity._libraryModel.getCurrentStateChangingOperation() == null;
            }
        });
        assertEquals(activity.getString(R.string.cover_state_download), coverState(activity, paid));

        activity._libraryModel.signOut();
        awaitFolio(paid, new Callable<Boolean>()
        {
            @Override
            public Boolean call()
            {
                return !activity._libraryModel.isSignedIn() && activity._libraryModel.getCurrentStateChangingOperation() == null;
            }
        });
        // After sign-out the cover offers the folio for its price again.
        assertEquals(activity.getString(R.string.cover_state_buy_price, paid.getPrice()), coverState(activity, paid));
        // Reads the stored row, so the cleared entitlement is checked as saved and not only in
        // memory.
        assertEquals("", Folio.getDao().queryRaw("SELECT `entitlementType` FROM `folio` WHERE `id` = ?", paid.getId()).getFirstResult()[0]);
    }

    @Test
    public void purchaseTheStoreAnswersPaidIsRegisteredThroughRegisterReceiptAndDownloaded() throws Exception
    {
        LibraryActivity activity = launch();
        final Folio paid = folio(activity, "sample-issue-2");
        List<Operation<?>> started = recordStartedOperations();
        // The store now answers paid, so the purchase goes on to register its receipt with the
        // server.
        _purchasingServiceFactory.getPurchasingService().setAnswersPaid(true);

        cover(activity, paid).performClick();
        awaitFolio(paid, new Callable<Boolean>()
        {
            @Override
            public Boolean call()
            {
                return paid.isViewable();
            }
        });
        assertTrue(started.get(0) instanceof FolioPurchase);
        // The purchase comes first, then its RegisterReceipt.
        assertTrue(started.get(1) instanceof RegisterReceipt);
        assertEquals("receipt", paid.getEntitlementType());
    }

    @Test
    public void receiptTheServerRejectsAlertsAndOneItCannotReachIsMarkedUnsynced() throws Exception
    {
        // Needs its own server, because it deletes server data and then stops the server.
        Path data = serveDataCopy();
        LibraryActivity activity = launch();
        final Folio paid = folio(activity, "sample-issue-2");
        final List<Operation<?>> started = recordStartedOperations();
        _purchasingServiceFactory.getPurchasingService().setAnswersPaid(true);

        // The server no longer lists the folio, so it rejects the receipt.
        Files.delete(data.resolve("library/sample-issue-2.xml"));
        cover(activity, paid).performClick();
        final String purchaseFailed = activity.getString(R.string.purchase_failed);
        idleUntil(new Callable<Boolean>()
        {
            @Override
            public Boolean call()
            {
                return latestAlertMessage().equals(purchaseFailed);
            }
        });
        // A rejected receipt leaves the entitlement type empty.
        assertEquals("", paid.getEntitlementType());

        // With the server stopped, the receipt cannot reach it; ServerUrl still points at this
        // server.
        _ownServer.stop();
        cover(activity, paid).performClick();
        // The purchase ends once its download has started and failed.
        awaitFolio(paid, new Callable<Boolean>()
        {
            @Override
            public Boolean call()
            {
                return started.stream().anyMatch(FolioDownload.class::isInstance);
            }
        });
        // A receipt the server could not get is kept as "UNSYNCED".
        assertEquals("UNSYNCED", paid.getEntitlementType());
    }

    @Test
    public void newerServerVersionIsBroughtInByFolioUpdateAndTheReaderOpensIt() throws Exception
    {
        // Needs its own server, because it publishes a new folio version into the data.
        Path data = serveDataCopy();
        LibraryActivity activity = launch();
        final Folio free = folio(activity, "sample-issue-1");
        cover(activity, free).performClick();
        awaitFolio(free, new Callable<Boolean>()
        {
            @Override
            public Boolean call()
            {
                return free.isViewable();
            }
        });

        // The server publishes version 2: the cover article changed and a second one added.
        Path folio = data.resolve("folios/sample-issue-1");
        Files.createDirectories(folio.resolve("2"));
        Files.copy(folio.resolve("1/cover.zip"), folio.resolve("2/cover.zip"));
        Files.copy(folio.resolve("1/cover.zip"), folio.resolve("2/back.zip"));
        String manifest = Files.readString(folio.resolve("1/folio.xml")).replace("<version>1<", "<version>2<");
        // The text from the first <article> up to </articles> is copied with id back and index 1,
        // so the article list grows from cover at 0 to cover at 0 and back at 1.
        String article = manifest.substring(manifest.indexOf("<article>"), manifest.indexOf("</articles>"));
        Files.writeString(folio.resolve("2/folio.xml"), manifest.replace("</articles>",
                article.replace("<id>cover<", "<id>back<").replace("<index>0<", "<index>1<") + "</articles>"));
        Path entry = data.resolve("library/sample-issue-1.xml");
        // The library entry now gives 2 as the folio's server version.
        Files.writeString(entry, Files.readString(entry).replace("<serverVersion>1<", "<serverVersion>2<"));
        // Sets the library folder's modification time one minute ahead of now.
        data.resolve("library").toFile().setLastModified(System.currentTimeMillis() + 60000);

        List<Operation<?>> started = recordStartedOperations();
        // Updates the library again so that the new server version is seen.
        activity._libraryModel.update();
        awaitFolio(free, new Callable<Boolean>()
        {
            @Override
            public Boolean call()
            {
                return free.getInstalledVersion() == 2;
            }
        });
        // Exactly one FolioUpdate is expected to bring in version 2.
        assertEquals(1, started.stream().filter(FolioUpdate.class::isInstance).count());
        assertEquals(activity.getString(R.string.cover_state_read), coverState(activity, free));

        cover(activity, free).performClick();
        // Opens the reader with the intent the tap sent.
        FolioActivity reader = Robolectric.buildActivity(FolioActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        // "Article 1/2" shows that the reader counts the article added in version 2.
        assertEquals("Article 1/2, page 1/1", ((TextView) reader.findViewById(R.id.hud_position)).getText().toString());
    }

    /** The app in content-viewer mode, through the hook MainApplication gives tests for other modules. */
    public static class ContentViewerApplication extends MainApplication
    {
        /**
         * Adds the content-viewer module to the app's own module list.
         */
        @Override
        protected List<Object> getModules()
        {
            List<Object> modules = new ArrayList<>(super.getModules());
            modules.add(new ContentViewerModule());
            return modules;
        }
    }

    /**
     * overrides replaces the app's SettingsService binding; complete=false lets the Context come
     * from the app's modules, and library=true allows bindings that nothing here injects.
     */
    @Module(overrides = true, library = true, complete = false)
    static class ContentViewerModule
    {
        @Provides
        @Singleton
        SettingsService provideSettingsService(Context context)
        {
            return new SettingsService(context)
            {
                @Override
                public boolean isAdobeContentViewer()
                {
                    // The only change from the normal settings: the app runs as a content viewer.
                    return true;
                }
            };
        }
    }
}
