/*
 * Drives the overlays of a downloaded folio through a real reading view. Before each test a
 * publisher server is started on the overlay-folio directory, the ServerUrl system property is
 * pointed at it, injection fills the fields, and tracking is switched on in the default
 * preferences. openFolio updates the library, downloads the named folio and builds FolioActivity
 * from the intent FolioOpenController starts. Input goes through tap and drag, which dispatch
 * MotionEvents to the activity and advance the main looper by hand. Results are read from overlay
 * views found by content description and from the DpsANALYTICS log lines. After each test the
 * activity is destroyed, the previous ServerUrl is restored and the server is stopped.
 */
package com.evmevex.varsity.android.content.overlays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import com.evmevex.varsity.android.AppTestSupport;
import com.evmevex.varsity.android.MainApplication;
import com.evmevex.varsity.android.R;
import com.evmevex.varsity.android.folioview.FolioActivity;
import com.evmevex.varsity.android.jsapi.JsApiMediator;
import com.evmevex.varsity.android.library.FolioOpenController;
import com.evmevex.varsity.android.library.model.LibraryModel;
import com.evmevex.varsity.android.library.operation.FolioDownload;
import com.evmevex.varsity.android.library.operation.Operation;
import com.evmevex.varsity.android.library.operation.OperationFactory;
import com.evmevex.varsity.android.library.operation.OperationState;
import com.evmevex.varsity.android.model.Folio;
import com.evmevex.varsity.android.utils.concurrent.BackgroundExecutor;
import com.evmevex.varsity.android.webview.DpsWebViewJavascriptInterface;
import com.evmevex.varsity.stubs.server.PublisherServer;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import javax.inject.Inject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;

/**
 * The overlays of an article in the reading view: the folio of src/test/resources/overlay-folio, whose one
 * article holds one overlay of each kind (each described by its id; the other folio there has an article
 * with larger pages before the same article), served by its own server stand-in,
 * downloaded and opened in FolioActivity. Taps and drags go through the activity's window; the analytics
 * events are those the analytics stand-in logs, with the reader opted in. Legacy graphics: a drawn or
 * decoded bitmap tells the file it comes from.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class OverlaysTest
{
    @Inject
    LibraryModel _libraryModel;
    @Inject
    OperationFactory _operationFactory;
    @Inject
    BackgroundExecutor _executor;
    @Inject
    FolioOpenController _folioOpenController;

    private PublisherServer _server;
    /**
     * The ServerUrl value from before the test, restored in endProcess; null means it was unset,
     * and it is cleared again.
     */
    private String _serverUrl;
    /**
     * Set only by openFolio, so a test that never opens a folio leaves it and _activity null,
     * which endProcess checks.
     */
    private ActivityController<FolioActivity> _controller;
    private FolioActivity _activity;

    @Before
    public void start() throws Exception
    {
        _server = PublisherServer.start(new File("src/test/resources/overlay-folio"), 0);
        _serverUrl = System.getProperty("ServerUrl");
        // Set before injection, so anything created while the fields are injected already sees
        // this server's address.
        System.setProperty("ServerUrl", _server.getUrl());
        AppTestSupport.inject(this);
        Application app = RuntimeEnvironment.getApplication();
        // Opts the reader in to tracking; every assertSent and sent check reads analytics lines
        // that depend on this being on.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(app.getString(R.string.pref_trackerEnabled), true).commit();
    }

    @After
    public void endProcess() throws Exception
    {
        // Leaving the reading view drops its overlays, whose pending auto-starts would otherwise
        // run in the next test.
        if (_activity != null && !_activity.isDestroyed())
        {
            // Pause, stop and destroy in lifecycle order; a test that has already destroyed the
            // activity, as the audio and video test does, is skipped through isDestroyed.
            _controller.pause().stop().destroy();
        }
        if (_serverUrl != null)
        {
            System.setProperty("ServerUrl", _serverUrl);
        }
        else
        {
            System.clearProperty("ServerUrl");
        }
        // Stopped before AppTestSupport.endProcess, after the activity that read from it is gone.
        _server.stop();
        AppTestSupport.endProcess();
    }

    /**
     * Brings the folio into the library, downloads it and opens it as the library does: FolioActivity is
     * launched with the intent FolioOpenController starts from the current activity.
     */
    private void openFolio(String folioId) throws Exception
    {
        // The library must be updated from the server first so the folio is known; it is then
        // looked up by its id.
        assertEquals(OperationState.COMPLETED, awaitDone(_libraryModel.update()).getState());
        Folio folio = _libraryModel.getFolios().get(folioId);
        FolioDownload download = _operationFactory.createFolioDownload(folio);
        // The download runs on the injected executor; the COMPLETED check turns a failed or
        // cancelled download into a test failure rather than a later missing-content error.
        download.start(_executor);
        assertEquals(OperationState.COMPLETED, awaitDone(download).getState());

        // A plain Activity is made the current one so FolioOpenController starts FolioActivity
        // from it; that activity's shadow records the started intent.
        Activity library = Robolectric.buildActivity(Activity.class).setup().get();
        MainApplication.setCurrentActivity(library);
        _folioOpenController.openFolio(folio);
        // The recorded intent builds the reading view, and setup() brings it to resumed and
        // visible before any overlay is looked up.
        _controller = Robolectric.buildActivity(FolioActivity.class, shadowOf(library).getNextStartedActivity()).setup();
        _activity = _controller.get();
    }

    @Test
    public void imageShowsButtonTurnsTheSlideshowLinkOpensAndViewsAreTracked() throws Exception
    {
        openFolio("overlay-issue");

        // In legacy graphics the canvas description names the bitmap files drawn, so the image
        // overlay is identified by its source file.
        String photo = drawn(overlay("photo"));
        assertTrue(photo, photo.contains("images/red.png"));
        // The slideshow and audio overlays log their view events just from being shown, with no
        // tap.
        assertSent("FOLIO_OVERLAY_VIEW {overlayName=slides, overlayType=SLIDESHOW");
        assertSent("FOLIO_OVERLAY_VIEW {overlayName=song, overlayType=AUDIO");

        // The slideshow starts on its first state; one tap on the next button moves it to
        // slide-two, logged as a user-initiated start of the button.
        assertEquals("slide-one", shownState());
        tap(overlay("next"));
        assertEquals("slide-two", shownState());
        assertSent("FOLIO_OVERLAY_START {overlayName=next, overlayType=BUTTON, engagementType=USER_INITIATED");

        // Registers an activity for http VIEW intents first, so the link's intent resolves and is
        // recorded as started.
        registerBrowser();
        tap(overlay("link"));
        Intent opened = shadowOf(_activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("http://example.com/varsity", opened.getDataString());
        assertSent("URL_CLICK {overlayName=link, overlayType=BUTTON");
    }

    @Test
    public void audioAndVideoPlayAndStopAndTheirStartsAndStopsAreTracked() throws Exception
    {
        final List<ShadowMediaPlayer> players = new ArrayList<>();
        // Every data source reports a duration of 60 000 ms and a preparation delay of 0, so a
        // shadow player can start as soon as it is asked to.
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider()
        {
            @Override
            public ShadowMediaPlayer.MediaInfo get(DataSource dataSource)
            {
                return new ShadowMediaPlayer.MediaInfo(60000, 0);
            }
        });
        // Records each shadow player when it is created; the first one is then checked to play
        // song.mp3.
        ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener()
        {
            @Override
            public void onCreate(MediaPlayer player, ShadowMediaPlayer shadow)
            {
                players.add(shadow);
            }
        });
        openFolio("overlay-issue");

        // The first tap starts the song and logs both an overlay start and an audio start.
        tap(overlay("song"));
        assertTrue(players.get(0).getSourceUri().getPath().endsWith("/media/song.mp3"));
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
        assertSent("FOLIO_OVERLAY_START {overlayName=song, overlayType=AUDIO, engagementType=USER_INITIATED");
        assertSent("AUDIO_STARTED {overlayName=song");
        // The second tap stops it; END is the state of a released player, not a paused one.
        tap(overlay("song"));
        assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());
        assertSent("FOLIO_OVERLAY_STOP {overlayName=song, overlayType=AUDIO");
        assertSent("AUDIO_STOPPED {overlayName=song");

        // The video overlay wraps a VideoView as its first child, whose URI is already set before
        // any tap.
        ShadowVideoView video = shadowOf((VideoView) ((ViewGroup) overlay("film")).getChildAt(0));
        assertTrue(video.getVideoURIString(), video.getVideoURIString().endsWith("media/film.mp4"));
        // Taps toggle playback: start, pause, then start again, and the third tap is logged as a
        // resume, not a new start.
        tap(overlay("film"));
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
        assertSent("FOLIO_VIDEO_START {overlayName=film, overlayType=VIDEO, engagementType=USER_INITIATED");
        tap(overlay("film"));
        assertEquals(ShadowVideoView.PAUSE, video.getCurrentVideoState());
        tap(overlay("film"));
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
        assertSent("FOLIO_VIDEO_RESUME {overlayName=film");

        // Leaving the reading view pauses the video, and its view, dropped, stops it.
        _controller.pause();
        // Pausing the activity only pauses the video; the stop below comes from destroying the
        // view.
        assertEquals(ShadowVideoView.PAUSE, video.getCurrentVideoState());
        _controller.stop().destroy();
        assertEquals(ShadowVideoView.STOP, video.getCurrentVideoState());
        // Destroying the reading view logs both the video stop and the overlay stop.
        assertSent("FOLIO_VIDEO_STOP {overlayName=film");
        assertSent("FOLIO_OVERLAY_STOP {overlayName=film, overlayType=VIDEO");
    }

    @Test
    public void scrollableFrameScrollsAndImagePanPansOnceTapped() throws Exception
    {
        openFolio("overlay-issue");

        View frame = overlay("frame");
        // Dragging the finger 50 pixels up scrolls the frame's content, so scrollY becomes
        // positive.
        drag(frame, 0, -50);
        assertTrue(frame.getScrollY() > 0);

        ViewGroup map = (ViewGroup) overlay("map");
        // Before a tap the image pan keeps its content invisible and ignores the drag; after the
        // tap the same leftward drag scrolls it.
        drag(map, -50, 0);
        assertEquals(0, map.getScrollX());
        assertEquals(View.INVISIBLE, map.getChildAt(0).getVisibility());
        tap(map);
        assertEquals(View.VISIBLE, map.getChildAt(0).getVisibility());
        drag(map, -50, 0);
        assertTrue(map.getScrollX() > 0);
    }

    @Test
    public void webOverlayLoadsWhenTappedSendsItsLinksToOpenInNewWindowAndGetsTheCurrentFolio() throws Exception
    {
        openFolio("overlay-issue");
        // The WebView is the overlay's first child; it has loaded nothing and stays invisible
        // until the overlay is tapped.
        WebView web = (WebView) ((ViewGroup) overlay("web")).getChildAt(0);
        assertNull(shadowOf(web).getLastLoadedUrl());
        assertEquals(View.INVISIBLE, web.getVisibility());
        // Robolectric's web view finishes loading each page it is given, calling its client back.
        shadowOf(web).performSuccessfulPageLoadClientCallbacks();

        // Hidden until its page has loaded; a tap loads it.
        tap(overlay("web"));
        // The loaded page is a file: URL ending in /web/index.html.
        String page = shadowOf(web).getLastLoadedUrl();
        assertTrue(page, page.startsWith("file:") && page.endsWith("/web/index.html"));
        assertSent("FOLIO_OVERLAY_START {overlayName=web, overlayType=WEBVIEW, engagementType=USER_INITIATED");
        assertEquals(View.VISIBLE, web.getVisibility());
        // The script evaluated after the load mentions openInNewWindow; the bridge call below
        // exercises that method directly.
        assertTrue(shadowOf(web).getLastEvaluatedJavascript().contains("openInNewWindow"));

        registerBrowser();
        ((DpsWebViewJavascriptInterface) shadowOf(web).getJavascriptInterface("_dps_webview_bridge")).openInNewWindow("http://example.com/elsewhere");
        // The bridge's openInNewWindow starts a VIEW intent for the given address, logged as a URL
        // click of the web overlay.
        Intent opened = shadowOf(_activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("http://example.com/elsewhere", opened.getDataString());
        assertSent("URL_CLICK {overlayName=web, overlayType=WEBVIEW");

        // The article is trusted content, so its page has the reading API; once it is ready, the
        // reading service sends it the folio open in the reading view.
        ((JsApiMediator) shadowOf(web).getJavascriptInterface("_adobedps_native_bridge")).out("["
                + "{\"event\":{\"type\":\"BridgeInitialized\",\"bridgeLocation\":\"window.dps.bridge\"}},"
                + "{\"event\":{\"type\":\"ReadingAPIReady\",\"version\":\"2.0\",\"id\":\"page\"}}]");
        // Idles the main looper so any reply posted there has been sent before the last loaded URL
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        String sent = shadowOf(web).getLastLoadedUrl();
        // The reply is a javascript: URL that calls input on window.dps.bridge, the location named
        // in BridgeInitialized, with '_initialize' as its last argument.
        assertTrue(sent, sent.startsWith("javascript:window.dps.bridge.input(") && sent.endsWith(",'_initialize')"));
        // (?s) lets .* span line breaks, and [^}]* keeps the id match inside the currentFolio
        // object, so the id checked is the opened folio's.
        assertTrue(sent, sent.matches("(?s).*\"path\":\"readingService\",\"update\":\\{\"currentFolio\":\\{[^}]*\"id\":\"overlay-issue\".*"));
    }

    @Test
    public void autoStartRunsAndAPauseOfTheReadingViewCancelsIt() throws Exception
    {
        openFolio("overlay-issue");
        // The image sequence starts two seconds after it comes into view, unless the reading view pauses
        // first. (Only the starts after the pause count: on a slow machine the view built before the
        // first layout, which the layout replaces, may have started.)
        _controller.pause();
        // Log lines before this index were written before the pause and are skipped by sent(event,
        // pausedAt).
        int pausedAt = ShadowLog.getLogsForTag("DpsANALYTICS").size();
        // 2500 ms of wall time, half a second past the two-second delay, idling the main looper
        // every 50 ms.
        long end = System.currentTimeMillis() + 2500;
        while (System.currentTimeMillis() < end)
        {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertFalse(sent("FOLIO_OVERLAY_START {overlayName=spin", pausedAt));
        // With the start cancelled, the sequence still shows its first frame.
        assertTrue(frameShown().endsWith("spin/1.png"));

        // Brings the reading view back to the foreground; both auto-starts are then expected
        // again, counted only from resumedAt.
        _controller.stop().restart().resume();
        final int resumedAt = ShadowLog.getLogsForTag("DpsANALYTICS").size();
        AppTestSupport.await(new Callable<Boolean>()
        {
            @Override
            public Boolean call()
            {
                shadowOf(Looper.getMainLooper()).idle();
                return sent("FOLIO_OVERLAY_START {overlayName=spin, overlayType=IMAGE_SEQUENCE, engagementType=AUTO_STARTED", resumedAt)
                        && sent("FOLIO_OVERLAY_START {overlayName=slides, overlayType=SLIDESHOW, engagementType=AUTO_STARTED", resumedAt);
            }
        });
        // 100 ms of looper time moves the sequence from frame 1 to frame 2. The slideshow, also
        // auto-started, is still on slide-one and reaches slide-two only after a further 1000 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(frameShown().endsWith("spin/2.png"));
        assertEquals("slide-one", shownState());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals("slide-two", shownState());
    }

    @Test
    public void overlaysOfAnArticleWithSmallerPagesReachedBySwipingTakeItsScale() throws Exception
    {
        openFolio("overlay-swipe");
        // A 250 pixel leftward drag on the content swipes to the second article, which the HUD
        // text confirms.
        drag(_activity.findViewById(R.id.view_folio_content), -250, 0);
        assertEquals("Article 2/2, page 1/1", ((TextView) _activity.findViewById(R.id.hud_position)).getText().toString());

        View slides = overlay("slides");
        View slide = overlay("slide-one");
        // The slide state matches its slideshow's width and height, so it was scaled with its
        // parent.
        assertEquals(slides.getWidth(), slide.getWidth());
        assertEquals(slides.getHeight(), slide.getHeight());
        // The image pan's initial viewport, 150 wide, fills its frame.
        View map = overlay("map");
        // The delta of 1 absorbs rounding: 150 times the child's scaleX must equal the frame width
        // within a pixel, e.g. a 300 pixel frame needs scaleX 2.
        assertEquals(map.getWidth(), 150 * ((ViewGroup) map).getChildAt(0).getScaleX(), 1);
    }

    // ---- helpers

    private static <T extends Operation<?>> T awaitDone(final T operation) throws Exception
    {
        // Polls isDone through AppTestSupport.await and returns the same operation, so callers can
        // chain getState() on its concrete type.
        AppTestSupport.await(new Callable<Boolean>()
        {
            @Override
            public Boolean call()
            {
                return operation.isDone();
            }
        });
        return operation;
    }

    /** The view of the overlay with that description (the overlays' descriptions are their ids). */
    private View overlay(String description)
    {
        ArrayList<View> found = new ArrayList<>();
        _activity.getWindow().getDecorView().findViewsWithText(found, description, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        // Android matches descriptions as case-insensitive substrings, so a description contained
        // in another one would find two views and fail here; zero matches means the overlay is not
        // on screen.
        assertEquals(description, 1, found.size());
        return found.get(0);
    }

    /** The description of the overlay in the slideshow's state that shows. */
    private String shownState()
    {
        ViewGroup slides = (ViewGroup) overlay("slides");
        String shown = null;
        for (int i = 0; i < slides.getChildCount(); i++)
        {
            if (slides.getChildAt(i).getVisibility() == View.VISIBLE)
            {
                // At most one state may be visible; a second visible one fails here, and none
                // leaves the result null.
                assertNull(shown);
                // Each state is a group whose first child carries that state's description.
                shown = ((ViewGroup) slides.getChildAt(i)).getChildAt(0).getContentDescription().toString();
            }
        }
        return shown;
    }

    /** The file of the image sequence's frame that shows. */
    private String frameShown()
    {
        // Legacy graphics remember the file a bitmap was decoded from, so the path names the frame
        // shown.
        return shadowOf(((BitmapDrawable) ((ImageView) overlay("spin")).getDrawable()).getBitmap()).getCreatedFromPath();
    }

    /** What the view draws, as Robolectric describes it: the files of the bitmaps among others. */
    private static String drawn(View view)
    {
        // The bitmap is sized to the view, so a view not yet laid out, with zero width or height,
        // makes createBitmap throw.
        Canvas canvas = new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888));
        view.draw(canvas);
        return shadowOf(canvas).getDescription();
    }

    /** Installs a browser, to which web links go. */
    private static void registerBrowser() throws Exception
    {
        ComponentName browser = new ComponentName("org.example.browser", "org.example.browser.BrowserActivity");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("http");
        // addActivityIfNotPresent makes a repeated registration within a test harmless; the filter
        // accepts VIEW intents with the default category and the http scheme.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(browser);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(browser, filter);
    }

    private void tap(View view)
    {
        // Down and up at the view's centre 50 ms apart, then idling past the double-tap timeout,
        // so a detector waiting for a possible second tap has fired before the caller checks.
        float[] at = centre(view);
        long downTime = SystemClock.uptimeMillis();
        touch(MotionEvent.ACTION_DOWN, downTime, at[0], at[1]);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        touch(MotionEvent.ACTION_UP, downTime, at[0], at[1]);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getDoubleTapTimeout() + 50));
    }

    /** Drags the finger from the view's centre by the distance, in five steps. */
    private void drag(View view, int dx, int dy)
    {
        float[] at = centre(view);
        long downTime = SystemClock.uptimeMillis();
        touch(MotionEvent.ACTION_DOWN, downTime, at[0], at[1]);
        // Five moves, each a fifth further and 20 ms apart; e.g. dy -50 goes to -10, -20, -30,
        // -40, -50, and the float division keeps uneven distances exact.
        for (int step = 1; step <= 5; step++)
        {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            touch(MotionEvent.ACTION_MOVE, downTime, at[0] + dx * step / 5f, at[1] + dy * step / 5f);
        }
        touch(MotionEvent.ACTION_UP, downTime, at[0] + dx, at[1] + dy);
        // Runs everything the gesture posted before the caller reads scroll positions.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static float[] centre(View view)
    {
        int[] location = new int[2];
        // Window coordinates, because the events are dispatched through the activity's window.
        view.getLocationInWindow(location);
        return new float[] { location[0] + view.getWidth() / 2f, location[1] + view.getHeight() / 2f };
    }

    private void touch(int action, long downTime, float x, float y)
    {
        // Every event of a gesture shares its downTime, with the current uptime as its event time
        // and a meta state of 0; it is recycled once dispatched.
        MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0);
        _activity.dispatchTouchEvent(event);
        event.recycle();
    }

    /** Whether the analytics stand-in was handed an event that starts so, e.g. "FOLIO_OVERLAY_VIEW {overlayName=…". */
    private static boolean sent(String event)
    {
        return sent(event, 0);
    }

    /** Whether such an event came after the first ones. */
    private static boolean sent(String event, int after)
    {
        // after is an index into this tag's log list, taken from an earlier size() of the same
        // list, so only later lines are searched.
        List<ShadowLog.LogItem> items = ShadowLog.getLogsForTag("DpsANALYTICS");
        for (ShadowLog.LogItem item : items.subList(after, items.size()))
        {
            // Prefix match: the expected strings stop partway through the field map, so extra
            // fields after them are allowed.
            if (item.msg.startsWith("Analytics event " + event))
            {
                return true;
            }
        }
        return false;
    }

    private static void assertSent(String event)
    {
        // The expected event text doubles as the failure message.
        assertTrue(event, sent(event));
    }
}
