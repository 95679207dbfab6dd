/*
 * Tests the JSON message bridge between the app's HTML pages (the library page and the entitlement
 * banner) and its native services. Each page is packed into a temporary zip and added as an extra
 * asset path before LibraryActivity is built, which makes the activity show that page's web view.
 * Robolectric runs no JavaScript, so the tests act as the page: they post event arrays to the
 * bridge's out method and parse the javascript: URLs a recording shadow web view has stored.
 * Replies are filtered by destination, such as _initialize for the handshake or _update for later
 * changes, and asynchronous updates are polled while the main looper is idled.
 */
package com.evmevex.varsity.android.jsapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.EditText;

import com.evmevex.varsity.android.AppTestSupport;
import com.evmevex.varsity.android.HtmlLibraryFragment;
import com.evmevex.varsity.android.LibraryActivity;
import com.evmevex.varsity.android.MainApplication;
import com.evmevex.varsity.android.NativeLibraryFragment;
import com.evmevex.varsity.android.R;
import com.evmevex.varsity.android.auth.AuthenticationFragment;
import com.evmevex.varsity.android.library.settings.SettingsActivity;
import com.evmevex.varsity.stubs.server.PublisherServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

/**
 * The HTML library and the entitlement banner with their bridge. Robolectric runs no JavaScript,
 * so each test does what the test page (src/test/resources/.../jsapi/library/index.html) does:
 * it calls the bridge's out(...) and reads the javascript: URLs the web view is sent.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HtmlLibraryBridgeTest.ShadowRecordingWebView.class)
public class HtmlLibraryBridgeTest
{
    /**
     * The order in which the handshake sends the services' initial states. Tests index the initial
     * messages by it, from 0 for authentication up to 7 for settings.
     */
    private static final List<String> SERVICES = List.of("authenticationService", "libraryService", "transactionService", "dialogService",
            "deviceService", "configurationService", "analyticsService", "settingsService");

    /** Keeps every URL a web view is sent, as the page gets each message in one. */
    @Implements(WebView.class)
    public static class ShadowRecordingWebView extends ShadowWebView
    {
        /**
         * One list per web view. It is a copy-on-write list, so sent() can iterate it while posted
         * work adds URLs without a ConcurrentModificationException.
         */
        final List<String> _loadedUrls = new CopyOnWriteArrayList<>();
        /**
         * Static because the platform method is static. It keeps the last value the app passed.
         */
        static boolean _contentsDebuggingEnabled;

        @Implementation
        public static void setWebContentsDebuggingEnabled(boolean enabled)
        {
            _contentsDebuggingEnabled = enabled;
        }

        @Implementation
        @Override
        protected void loadUrl(String url)
        {
            // The URL is recorded before delegating, so the base shadow still tracks the last
            // loaded URL that connect checks.
            _loadedUrls.add(url);
            super.loadUrl(url);
        }
    }

    /**
     * Both are set by connect, which page, act and sent depend on, so connect must run before any
     * of them.
     */
    private WebView _webView;
    private JsApiMediator _bridge;

    @Before
    public void start() throws Exception
    {
        AppTestSupport.startServer();
    }

    @After
    public void endProcess() throws Exception
    {
        AppTestSupport.endProcess();
    }

    /**
     * Bundles the test's page as assets/&lt;folder&gt;/index.html. Robolectric serves the app's
     * assets from the resource package aapt built from src/main/assets, so the page goes into an
     * asset package of its own that is added to the app's assets, as another installed package's
     * would be.
     */
    private static void bundle(String folder) throws Exception
    {
        File archive = File.createTempFile(folder, ".zip");
        archive.deleteOnExit();
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(archive));
                InputStream page = HtmlLibraryBridgeTest.class.getResourceAsStream(folder + "/index.html"))
        {
            // The entry is placed under assets/, so the page opens through the usual android_asset
            // URL.
            zip.putNextEntry(new ZipEntry("assets/" + folder + "/index.html"));
            page.transferTo(zip);
        }
        // addAssetPath returns 0 when the package cannot be added, so a non-zero cookie confirms
        // the page is visible to the app.
        assertTrue(RuntimeEnvironment.getApplication().getAssets().addAssetPath(archive.getPath()) != 0);
    }

    /**
     * Checks that the web view loaded the bundled page and has the bridge, then does the page's
     * handshake and returns the services' initial states it was sent.
     */
    private List<JSONObject> connect(WebView webView, String folder) throws Exception
    {
        _webView = webView;
        assertEquals("file:///android_asset/" + folder + "/index.html", shadowOf(webView).getLastLoadedUrl());
        // The bridge is found under the name the page uses and must be the library variant, whose
        // services the rest of the test relies on.
        _bridge = (JsApiMediator) shadowOf(webView).getJavascriptInterface("_adobedps_native_bridge");
        assertTrue(_bridge instanceof LibraryApiMediator);
        // BridgeInitialized tells the bridge which JavaScript object receives its messages, which
        // is why sent() expects page.bridge.input. LibraryAPIReady then sets off the initial
        // states.
        page("[{'event':{'type':'BridgeInitialized','bridgeLocation':'page.bridge'}},"
                + "{'event':{'type':'LibraryAPIReady','version':'2.0','id':'test-" + folder + "'}}]");
        return sent("_initialize");
    }

    private LibraryActivity openHtmlLibrary() throws Exception
    {
        bundle("library");
        LibraryActivity activity = Robolectric.buildActivity(LibraryActivity.class).setup().get();
        connect((WebView) activity.getFragmentManager().findFragmentByTag("libraryFragmentTag").getView(), "library");
        return activity;
    }

    /** Sends the bridge what the page sends, written with ' for ". */
    private void page(String json)
    {
        // Every apostrophe becomes a double quote, so text sent this way cannot itself contain an
        // apostrophe.
        _bridge.out(json.replace('\'', '"'));
    }

    private void act(String destination, String action, String data)
    {
        // data is spliced in raw, so it must be a complete JSON value written in the same
        // apostrophe form.
        page("[{'event':{'type':'LibraryAPIActions','actions':[{'destination':'" + destination + "','action':'" + action + "','data':" + data
                + "}]}}]");
    }

    /** The messages the page was sent for dest, in order, once the UI thread has run what was posted to it. */
    private List<JSONObject> sent(String dest) throws Exception
    {
        // Idling first runs the loadUrl calls that were posted to the main thread. All recorded
        // URLs are scanned each time, so earlier messages for dest come back again on later calls.
        ShadowLooper.idleMainLooper();
        String prefix = "javascript:page.bridge.input(";
        String suffix = ",'" + dest + "')";
        List<JSONObject> messages = new ArrayList<>();
        for (String url : ((ShadowRecordingWebView) Shadow.extract(_webView))._loadedUrls)
        {
            if (url.startsWith(prefix) && url.endsWith(suffix))
            {
                // For a URL such as javascript:page.bridge.input([{"path":"x"}],'_update'), the
                // text between the prefix and the suffix is the array [{"path":"x"}].
                JSONArray array = new JSONArray(url.substring(prefix.length(), url.length() - suffix.length()));
                for (int i = 0; i < array.length(); i++)
                {
                    messages.add(array.getJSONObject(i));
                }
            }
        }
        return messages;
    }

    /** Waits for the page to be sent an update at the path whose JSON holds the text (written with ' for "). */
    private JSONObject awaitUpdate(final String path, final String text) throws Exception
    {
        // The list carries the match out of the anonymous callable, whose captured locals must be
        // effectively final.
        final List<JSONObject> found = new ArrayList<>();
        AppTestSupport.await(new Callable<Boolean>()
        {
            @Override
            public Boolean call() throws Exception
            {
                for (JSONObject message : sent("_update"))
                {
                    // The path must match exactly, but the text only has to appear in the
                    // serialized message. Because the whole history is scanned, an earlier message
                    // can satisfy this, and key order as serialized matters for multi-key texts.
                    if (message.getString("path").equals(path) && message.toString().contains(text.replace('\'', '"')))
                    {
                        found.add(message);
                        return true;
                    }
                }
                return false;
            }
        });
        return found.get(0);
    }

    private static List<String> paths(List<JSONObject> messages) throws Exception
    {
        List<String> paths = new ArrayList<>();
        for (JSONObject message : messages)
        {
            paths.add(message.getString("path"));
        }
        return paths;
    }

    @Test
    public void bundledPageIsShownAndTheHandshakeSendsEachServicesInitialState() throws Exception
    {
        bundle("library");
        LibraryActivity activity = Robolectric.buildActivity(LibraryActivity.class).setup().get();
        Fragment fragment = activity.getFragmentManager().findFragmentByTag("libraryFragmentTag");
        assertTrue(fragment instanceof HtmlLibraryFragment);
        // A bundled library page makes the activity hand alerts to the page. With the native
        // library, as in the banner test, this is false.
        assertTrue(activity.shouldDisableNativeAlert());
        // The app is no debuggable build, so the page's web view is not opened to remote debugging.
        assertFalse(ShadowRecordingWebView._contentsDebuggingEnabled);

        List<JSONObject> init = connect((WebView) fragment.getView(), "library");

        // All eight services answer the handshake, in the fixed order.
        assertEquals(SERVICES, paths(init));
        assertFalse(init.get(0).getJSONObject("update").getBoolean("isUserAuthenticated"));
        assertEquals(0, init.get(1).getJSONObject("update").getJSONArray("folioMap").length());
        assertEquals(0, init.get(2).getJSONObject("update").getJSONArray("transactionMap").length());
        JSONObject device = init.get(4).getJSONObject("update");
        assertTrue(device.getString("os").startsWith("Android "));
        assertTrue(device.getBoolean("isOnline"));
        assertEquals(MainApplication.VIEWER_VERSION.toString(), init.get(5).getJSONObject("update").getString("adobeApplicationVersion"));
        assertEquals("1.0", init.get(5).getJSONObject("update").getString("applicationVersion"));
        // The analytics service sends no initial update; its enabled state travels nested under
        // the settings service.
        assertFalse(init.get(6).has("update"));
        JSONObject analytics = init.get(7).getJSONObject("update").getJSONObject("analytics").getJSONObject("update");
        // Analytics is supported but off until the user opts in, as the configuration test does.
        assertFalse(analytics.getBoolean("isEnabled"));
        assertTrue(analytics.getBoolean("isSupported"));
    }

    @Test
    public void foliosAddedChangedAndRemovedReachThePage() throws Exception
    {
        // A private copy of the data and a private server let this test edit the server's library
        // without touching what other tests use.
        Path data = Files.createTempDirectory("data");
        AppTestSupport.copy(new File("stubs/server/data").toPath(), data);
        PublisherServer server = PublisherServer.start(data.toFile(), 0);
        String serverUrl = System.getProperty("ServerUrl");
        System.setProperty("ServerUrl", server.getUrl());
        try
        {
            openHtmlLibrary();
            // An updateLibrary transaction adds both sample folios in one message. The first is
            // downloadable and the second purchasable, and the transaction is then removed.
            act("transactionService", "add", "{'id':'u1','type':'updateLibrary'}");
            JSONArray added = awaitUpdate("libraryService.folioMap", "'add'").getJSONArray("add");
            assertEquals(2, added.length());
            for (int i = 0; i < added.length(); i++)
            {
                JSONObject folio = added.getJSONObject(i);
                boolean first = folio.getString("id").equals("sample-issue-1");
                assertEquals(first ? "Spring Issue" : "Summer Issue", folio.getString("title"));
                assertEquals(first ? "downloadable" : "purchasable", folio.getString("state"));
            }
            awaitUpdate("transactionService.transactionMap", "'remove':['u1']");

            // The server's list renames one folio and drops the other.
            Path library = data.resolve("library");
            Path entry = library.resolve("sample-issue-1.xml");
            Files.writeString(entry, Files.readString(entry).replace("<issueTitle>Spring Issue<", "<issueTitle>Spring Issue, Revised<"));
            Files.delete(library.resolve("sample-issue-2.xml"));
            library.toFile().setLastModified(System.currentTimeMillis() + 60000);
            act("transactionService", "add", "{'id':'u2','type':'updateLibrary'}");

            // A rename sends a per-folio update that carries only the changed field, while a folio
            // dropped from the list comes as a remove on the whole map.
            assertEquals("{\"title\":\"Spring Issue, Revised\"}",
                    awaitUpdate("libraryService.folioMap['sample-issue-1']", "Revised").getJSONObject("update").toString());
            awaitUpdate("libraryService.folioMap", "'remove':['sample-issue-2']");
        }
        finally
        {
            // The property and server are restored even when an assertion fails, so later tests
            // see the usual server.
            System.setProperty("ServerUrl", serverUrl);
            server.stop();
        }
    }

    @Test
    public void displaySignInOpensTheSignInDialogAndTheSignInReachesThePage() throws Exception
    {
        final LibraryActivity activity = openHtmlLibrary();

        // Before sign-in, displaySignIn opens the authentication dialog under the authDialog tag.
        act("authenticationService", "call", "{'method':'displaySignIn'}");

        Fragment signInFragment = activity.getFragmentManager().findFragmentByTag("authDialog");
        assertTrue(signInFragment instanceof AuthenticationFragment);
        AlertDialog dialog = (AlertDialog) ((AuthenticationFragment) signInFragment).getDialog();
        ((EditText) dialog.findViewById(R.id.auth_username)).setText("reader@example.com");
        ((EditText) dialog.findViewById(R.id.auth_password)).setText("varsity-reader");
        // The default server accepts these credentials. The page is then sent the signed-in state
        // with the user name and a non-empty token.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        JSONObject signedIn = awaitUpdate("authenticationService", "'isUserAuthenticated':true").getJSONObject("update");
        assertEquals("reader@example.com", signedIn.getString("userName"));
        assertFalse(signedIn.getString("token").isEmpty());

        // Once signed in, the page's request opens nothing.
        AppTestSupport.await(new Callable<Boolean>()
        {
            @Override
            public Boolean call()
            {
                ShadowLooper.idleMainLooper();
                return activity.getFragmentManager().findFragmentByTag("authDialog") == null;
            }
        });
        act("authenticationService", "call", "{'method':'displaySignIn'}");
        ShadowLooper.idleMainLooper();
        assertNull(activity.getFragmentManager().findFragmentByTag("authDialog"));
    }

    @Test
    public void configurationAnalyticsSettingsAndDeviceServicesAnswerThePage() throws Exception
    {
        LibraryActivity activity = openHtmlLibrary();

        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "com.example.browser";
        browser.activityInfo.name = "com.example.browser.Browser";
        // A handler is registered only for this exact view intent. c1 can therefore be opened
        // while c2's scheme resolves to nothing, and each answer echoes its callbackId.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.example.com/")), browser);
        act("configurationService", "call", "{'method':'canOpenURL','url':'https://www.example.com/','callbackId':'c1'}");
        act("configurationService", "call", "{'method':'canOpenURL','url':'nothing-opens:this','callbackId':'c2'}");
        awaitUpdate("configurationService", "{'callbackId':'c1','urlCanBeOpened':true}");
        awaitUpdate("configurationService", "{'callbackId':'c2','urlCanBeOpened':false}");

        // The settings screen the page opens is where the user opts in to analytics.
        act("settingsService", "call", "{'method':'displaySettingsDialog'}");
        // The page's request opens the settings screen for a result.
        Intent settings = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(SettingsActivity.class.getName(), settings.getComponent().getClassName());
        SettingsActivity settingsScreen = Robolectric.buildActivity(SettingsActivity.class, settings).setup().get();
        settingsScreen.findViewById(R.id.settings_analytics_enabled).performClick();
        awaitUpdate("settingsService.analytics", "{'isEnabled':true}");

        // The custom event is logged under the DpsANALYTICS tag with its name in upper case,
        // customEvent3 becoming CUSTOM_EVENT3, followed by its variables.
        act("analyticsService", "call", "{'method':'trackCustomEvent','event':{'analyticsEvent':'customEvent3','variables':{'stackTitle':'Cover'}}}");
        assertTrue(ShadowLog.getLogsForTag("DpsANALYTICS").stream()
                .anyMatch(log -> log.msg.startsWith("Analytics event CUSTOM_EVENT3 ") && log.msg.contains("stackTitle=Cover")));

        // With no active network and a connectivity broadcast, the device service reports an
        // unknown network type and offline.
        shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        awaitUpdate("deviceService", "{'networkType':'unknown','isOnline':false}");
    }

    @Test
    public void pagesDownloadStartsTheDownloadAndItsPurchaseEndsUnpaid() throws Exception
    {
        openHtmlLibrary();
        // The library must be updated first so that the folio to download is known.
        act("transactionService", "add", "{'id':'u1','type':'updateLibrary'}");
        awaitUpdate("transactionService.transactionMap", "'remove':['u1']");

        // A download transaction is announced, goes active, completes without error, and marks the
        // folio viewable. It is then removed from the map.
        act("transactionService", "add", "{'id':'d1','type':'download','folioId':'sample-issue-1'}");
        awaitUpdate("transactionService.transactionMap", "'add':[{'id':'d1','type':'download','folioId':'sample-issue-1'");
        awaitUpdate("transactionService.transactionMap['d1']", "'state':'active'");
        awaitUpdate("transactionService.transactionMap['d1']", "{'state':'completed','error':null}");
        awaitUpdate("libraryService.folioMap['sample-issue-1']", "{'state':'viewable'}");
        awaitUpdate("transactionService.transactionMap", "'remove':['d1']");

        // Buying the purchasable folio ends in INVALID_PURCHASE, and that transaction is removed
        // as well.
        act("transactionService", "add", "{'id':'p1','type':'purchase','folioId':'sample-issue-2'}");
        awaitUpdate("transactionService.transactionMap['p1']", "{'state':'failed','error':'INVALID_PURCHASE'}");
        awaitUpdate("transactionService.transactionMap", "'remove':['p1']");
    }

    @Test
    public void entitlementBannerLoadsItsPageWithTheLibraryBridge() throws Exception
    {
        // Only the banner page is bundled, so the activity falls back to the native library.
        bundle("banner");
        LibraryActivity activity = Robolectric.buildActivity(LibraryActivity.class).setup().get();
        // Without a library page the native library is shown, with the banner above its covers.
        assertTrue(activity.getFragmentManager().findFragmentByTag("libraryFragmentTag") instanceof NativeLibraryFragment);
        assertFalse(activity.shouldDisableNativeAlert());
        // Idling runs the banner's posted page load before connect checks the last loaded URL.
        ShadowLooper.idleMainLooper();

        // The banner's web view is found by id, and the same handshake gives it the same eight
        // services.
        List<JSONObject> init = connect((WebView) activity.findViewById(R.id.entitlement_banner), "banner");

        assertEquals(SERVICES, paths(init));
    }
}
