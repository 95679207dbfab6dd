/*
 * Exercises the folio reader screen under Robolectric with native graphics, judging what it draws
 * by rendering the window's decor view into a bitmap and sampling pixels. Each test either
 * downloads a folio through the library model and opens it with the intent the open controller
 * starts, or unpacks folio archives into a temporary folder and opens that folder. Asynchronous
 * work such as downloads, PDF rendering and image decoding is awaited by polling a condition while
 * the main looper is idled. Each navigation is then checked through the HUD's position text. The
 * reading server sits in a static field and is reached through the ServerUrl system property, so
 * tests that call startReadingServer share one instance.
 */
package com.evmevex.varsity.android.folioview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ListView;
import android.widget.TextView;

import com.evmevex.varsity.android.AppTestSupport;
import com.evmevex.varsity.android.MainApplication;
import com.evmevex.varsity.android.R;
import com.evmevex.varsity.android.folioview.view.FolioDrawerLayout;
import com.evmevex.varsity.android.library.FolioOpenController;
import com.evmevex.varsity.android.library.model.LibraryModel;
import com.evmevex.varsity.android.library.operation.Operation;
import com.evmevex.varsity.android.library.operation.OperationFactory;
import com.evmevex.varsity.android.library.operation.OperationState;
import com.evmevex.varsity.android.model.Folio;
import com.evmevex.varsity.android.pdf.PdfManager;
import com.evmevex.varsity.android.utils.concurrent.BackgroundExecutor;
import com.evmevex.varsity.stubs.server.PublisherServer;

import java.io.File;
import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.inject.Inject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * The reading view, through FolioActivity opened with the intent FolioOpenController builds, on
 * folios downloaded from the server stand-in: its PDF sample, and the test folio of
 * src/test/resources/reading (an HTML article with navto: and goto: links, a gallery of two raster
 * pages laid across, and an article hidden from the table of contents), served beside it; and on
 * that test folio stored as a standalone folder.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h731dp-xhdpi")
public class FolioActivityTest
{
    /**
     * Expected centre colours of the gallery's first and second pages, compared per channel with a
     * tolerance under 8 by awaitCentreColour.
     */
    private static final int RED = Color.rgb(200, 30, 30);
    private static final int GREEN = Color.rgb(30, 160, 60);

    /**
     * Static and built lazily, so the data copy and server are made once and reused by every later
     * test that calls startReadingServer.
     */
    private static PublisherServer _readingServer;

    /**
     * These injected fields stay null until AppTestSupport.inject(this) runs in start.
     */
    @Inject
    LibraryModel _libraryModel;
    @Inject
    OperationFactory _operationFactory;
    @Inject
    BackgroundExecutor _executor;
    @Inject
    FolioOpenController _folioOpenController;
    @Inject
    PdfManager _pdfManager;

    @Before
    public void start() throws Exception
    {
        // The app's default server is started before injection, so the injected library model and
        // download operations exist before any test body runs.
        AppTestSupport.startServer();
        AppTestSupport.inject(this);
    }

    @After
    public void endProcess() throws Exception
    {
        AppTestSupport.endProcess();
    }

    @Test
    public void pdfPageIsDrawnFromThePdfAndLeavingTheFolioReleasesTheRenderers() throws Exception
    {
        // The controller is kept, not just the activity, so the test can later drive the reader
        // through pause, stop and destroy itself.
        ActivityController<FolioActivity> controller = open(download("sample-issue-1"));
        final FolioActivity activity = controller.get();

        // The sample's thumbnail has the page's blue band but no text: black comes only from the PDF.
        awaitOnMain(new Callable<Boolean>()
        {
            @Override
            public Boolean call()
            {
                return countBlackPixelsBelowTheHud(activity) > 50;
            }
        });
        // The sample has a single article of a single page, so both counts read 1/1.
        assertEquals("Article 1/1, page 1/1", hudPosition(activity));
        // While a PDF page is shown, the reader is the app's current activity and the PDF library
        // holds an open document.
        assertTrue(MainApplication.getCurrentActivity() == activity);
        assertNotNull(_pdfManager.getPdfLibrary().getCurrentPdf());

        // The library button finishes the reader, but Robolectric does not run the teardown on its
        // own. The lifecycle is advanced by hand, and the PDF's release is polled because it need
        // not happen at once.
        activity.findViewById(R.id.hud_library).performClick();
        assertTrue(activity.isFinishing());
        controller.pause().stop().destroy();
        awaitOnMain(new Callable<Boolean>()
        {
            @Override
            public Boolean call()
            {
                return _pdfManager.getPdfLibrary().getCurrentPdf() == null;
            }
        });
    }

    @Test
    public void pdfPageWithoutAThumbnailIsDrawnFromThePdf() throws Exception
    {
        // The sample's cover laid out as its download unpacks it, its tiles stripped of their thumbnail.
        File folder = Files.createTempDirectory("standalone").toFile();
        // A relative path resolves against the working directory, so the test must run from the
        // module root.
        File folioFolder = new File("stubs/server/data/folios/sample-issue-1/1");
        Files.copy(new File(folioFolder, "folio.xml").toPath(), new File(folder, "folio.xml").toPath());
        unzip(new File(folioFolder, "cover.zip"), new File(folder, "cover"));
        Path manifest = new File(folder, "cover/manifest.xml").toPath();
        // Without DOTALL, the greedy pattern only spans a single line. It removes everything from
        // the first <thumbnail to the last </thumbnail> on each line where both appear.
        Files.writeString(manifest, Files.readString(manifest).replaceAll("<thumbnail.*</thumbnail>", ""));

        // setup() runs create, start and resume, so the page has been laid out before the black
        // pixels are counted.
        final FolioActivity activity = Robolectric.buildActivity(FolioActivity.class, openIntent(folder)).setup().get();
        awaitOnMain(new Callable<Boolean>()
        {
            @Override
            public Boolean call()
            {
                return countBlackPixelsBelowTheHud(activity) > 50;
            }
        });
    }

    @Test
    public void htmlPageLoadsItsFileAndDragsMoveToTheNextArticleAndPageWhoseImagesDecode() throws Exception
    {
        // The reading server must be pointed at before download, or the library update would not
        // list reading-sample.
        startReadingServer();
        Folio folio = download("reading-sample");
        FolioActivity activity = open(folio).get();

        assertEquals("Article 1/3, page 1/1", hudPosition(activity));
        WebView webView = findWebView(activity.getWindow().getDecorView());
        String loaded = Shadows.shadowOf(webView).getLastLoadedUrl();
        // Canonical paths are compared so that symbolic links or relative segments in the temp or
        // folio root do not make equal files differ; Uri.getPath drops the file scheme.
        assertEquals(new File(folio.getLocalRoot(), "story/story.html").getCanonicalPath(), new File(Uri.parse(loaded).getPath())
                .getCanonicalPath());

        // The first article has one page, so the first drag moves to article 2, page 1, and the
        // second drag stays in article 2 to reach its page 2.
        dragLeft(activity);
        assertEquals("Article 2/3, page 1/2", hudPosition(activity));
        awaitCentreColour(activity, RED);

        dragLeft(activity);
        assertEquals("Article 2/3, page 2/2", hudPosition(activity));
        awaitCentreColour(activity, GREEN);
    }

    @Test
    public void tableOfContentsListsTheShownArticlesOpensOneAndBackReturns() throws Exception
    {
        startReadingServer();
        FolioActivity activity = open(download("reading-sample")).get();
        // The drawer is taken to be the list's direct parent.
        ListView toc = (ListView) activity.findViewById(R.id.view_toc);
        FolioDrawerLayout drawer = (FolioDrawerLayout) toc.getParent();

        activity.findViewById(R.id.hud_contents).performClick();
        // One second of main-looper time lets the drawer's open animation finish before its state
        // is read.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(drawer.isDrawerOpen());
        assertEquals(View.VISIBLE, toc.getVisibility());
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < toc.getAdapter().getCount(); i++)
        {
            titles.add(toc.getAdapter().getItem(i).toString());
        }
        // The folio has three articles but only two titles are listed, so the article hidden from
        // the table of contents is left out.
        assertEquals(List.of("The Story", "Gallery"), titles);

        // Position 1 is "Gallery". Clicking it closes the drawer and opens that article at its
        // first page.
        toc.performItemClick(toc.getAdapter().getView(1, null, toc), 1, 1);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertFalse(drawer.isDrawerOpen());
        assertEquals("Article 2/3, page 1/2", hudPosition(activity));

        View back = activity.findViewById(R.id.hud_back);
        // The jump adds one step of history, which enables back. Going back uses it up and
        // disables the button again.
        assertTrue(back.isEnabled());
        back.performClick();
        assertEquals("Article 1/3, page 1/1", hudPosition(activity));
        assertFalse(back.isEnabled());
    }

    @Test
    public void navtoAndGotoLinksOfTheHtmlPageNavigate() throws Exception
    {
        startReadingServer();
        // sample-issue-1 is downloaded first so that the goto link has a local folio to switch to.
        download("sample-issue-1");
        Folio folio = download("reading-sample");
        FolioActivity activity = open(folio).get();
        WebView webView = findWebView(activity.getWindow().getDecorView());
        WebViewClient client = Shadows.shadowOf(webView).getWebViewClient();
        List<String> links = new ArrayList<>();
        // The hrefs are read from the unpacked story file in document order, so the test checks
        // the links the page really carries.
        Matcher href = Pattern.compile("href=\"([^\"]+)\"").matcher(
                new String(Files.readAllBytes(new File(folio.getLocalRoot(), "story/story.html").toPath()), StandardCharsets.UTF_8));
        while (href.find())
        {
            links.add(href.group(1));
        }
        assertEquals(List.of("navto://gallery#1", "goto://sample-issue-1"), links);

        // A true return means the web view does not load the link itself. The fragment #1 lands on
        // page 2 of 2, so it counts pages from zero.
        assertTrue(client.shouldOverrideUrlLoading(webView, links.get(0)));
        assertEquals("Article 2/3, page 2/2", hudPosition(activity));

        // Links to an article the folio lacks or to a folio not downloaded leave the reader where they are.
        assertTrue(client.shouldOverrideUrlLoading(webView, "navto://nowhere"));
        assertTrue(client.shouldOverrideUrlLoading(webView, "goto://sample-issue-2"));
        assertEquals("Article 2/3, page 2/2", hudPosition(activity));

        // goto switches the reader to the other downloaded folio in place, which has one article
        // of one page.
        assertTrue(client.shouldOverrideUrlLoading(webView, links.get(1)));
        assertEquals("Article 1/1, page 1/1", hudPosition(activity));
    }

    @Test
    public void standaloneFolioOpensFromItsFolderAndAnotherFolderClosesTheScreen() throws Exception
    {
        // The test folio laid out as its download unpacks it, in a folder the library knows nothing of.
        File folder = Files.createTempDirectory("standalone").toFile();
        File folioFolder = new File("src/test/resources/reading/folios/reading-sample/1");
        Files.copy(new File(folioFolder, "folio.xml").toPath(), new File(folder, "folio.xml").toPath());
        // Each article archive is unpacked into a folder named after the article, beside the
        // copied folio.xml.
        for (String article : List.of("story", "gallery", "ad"))
        {
            unzip(new File(folioFolder, article + ".zip"), new File(folder, article));
        }
        // The library is empty before and after reading, so opening a folder neither needs nor
        // adds a library entry.
        assertTrue(_libraryModel.getFolios().isEmpty());

        FolioActivity activity = Robolectric.buildActivity(FolioActivity.class, openIntent(folder)).setup().get();
        assertFalse(activity.isFinishing());
        assertEquals("Article 1/3, page 1/1", hudPosition(activity));
        String loaded = Shadows.shadowOf(findWebView(activity.getWindow().getDecorView())).getLastLoadedUrl();
        assertEquals(new File(folder, "story/story.html").getCanonicalPath(), new File(Uri.parse(loaded).getPath()).getCanonicalPath());
        dragLeft(activity);
        awaitCentreColour(activity, RED);
        assertTrue(_libraryModel.getFolios().isEmpty());

        // Opening the article's own folder, which holds none of the copied folio.xml, makes the
        // reader finish at once.
        assertTrue(Robolectric.buildActivity(FolioActivity.class, openIntent(new File(folder, "story"))).setup().get().isFinishing());
    }

    /** Serves the stand-in's data with the reading test folio added, and points the app at it. */
    private static synchronized void startReadingServer() throws Exception
    {
        if (_readingServer == null)
        {
            Path data = Files.createTempDirectory("data");
            AppTestSupport.copy(new File("stubs/server/data").toPath(), data);
            AppTestSupport.copy(new File("src/test/resources/reading").toPath(), data);
            // Port 0 lets the system pick a free port; getUrl reports the one actually bound.
            _readingServer = PublisherServer.start(data.toFile(), 0);
        }
        // The property is set on every call, even when the server already exists, so each test
        // that asks for it points the app at this server.
        System.setProperty("ServerUrl", _readingServer.getUrl());
    }

    private Folio download(String folioId) throws Exception
    {
        // The library is updated only when the folio is unknown. This lets a second download in
        // the same test reuse the list the first one fetched.
        if (_libraryModel.getFolios().get(folioId) == null)
        {
            assertEquals(OperationState.COMPLETED, awaitDone(_libraryModel.update()).getState());
        }
        Folio folio = _libraryModel.getFolios().get(folioId);
        Operation<?> download = _operationFactory.createFolioDownload(folio);
        // The download runs on the injected executor, and awaitDone keeps idling the main looper
        // so any callbacks the operation posts there can run.
        download.start(_executor);
        assertEquals(OperationState.COMPLETED, awaitDone(download).getState());
        return folio;
    }

    private ActivityController<FolioActivity> open(Folio folio)
    {
        // A bare activity is made current so openFolio starts the reader from it. Robolectric only
        // records started intents, so the intent is fetched and built into the reader by hand.
        Activity library = Robolectric.buildActivity(Activity.class).setup().get();
        MainApplication.setCurrentActivity(library);
        _folioOpenController.openFolio(folio);
        return Robolectric.buildActivity(FolioActivity.class, Shadows.shadowOf(library).getNextStartedActivity()).setup();
    }

    private Intent openIntent(File folder)
    {
        Activity library = Robolectric.buildActivity(Activity.class).setup().get();
        MainApplication.setCurrentActivity(library);
        // Same as open, but for a folder, and only the intent is returned so tests can build the
        // activity themselves.
        _folioOpenController.openFolio(folder);
        return Shadows.shadowOf(library).getNextStartedActivity();
    }

    /**
     * The operation is returned with its own type so callers can read its state straight after
     * waiting.
     */
    private static <T extends Operation<?>> T awaitDone(final T operation) throws Exception
    {
        awaitOnMain(new Callable<Boolean>()
        {
            @Override
            public Boolean call()
            {
                return operation.isDone();
            }
        });
        return operation;
    }

    /** Waits for the condition, running the main looper's work meanwhile. */
    private static void awaitOnMain(final Callable<Boolean> condition) throws Exception
    {
        AppTestSupport.await(new Callable<Boolean>()
        {
            @Override
            public Boolean call() throws Exception
            {
                // Each poll first advances the main looper's clock by 50 ms and runs whatever
                // falls due, so conditions that depend on posted work can become true.
                ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
                return condition.call();
            }
        });
    }

    private static String hudPosition(Activity activity)
    {
        return ((TextView) activity.findViewById(R.id.hud_position)).getText().toString();
    }

    /** Drags a finger across most of the pages from right to left, as to turn to the next one. */
    private static void dragLeft(Activity activity)
    {
        View pages = activity.findViewById(R.id.view_folio_content);
        int[] location = new int[2];
        pages.getLocationInWindow(location);
        // On the 411dp xhdpi screen, the view is 822 px wide. The drag runs from 0.9 × 822 ≈ 740
        // px to 0.1 × 822 ≈ 82 px past the view's left edge, at 60% of its height.
        float y = location[1] + pages.getHeight() * 0.6f;
        float from = location[0] + pages.getWidth() * 0.9f;
        float to = location[0] + pages.getWidth() * 0.1f;
        long downTime = SystemClock.uptimeMillis();
        activity.dispatchTouchEvent(MotionEvent.obtain(downTime, downTime, MotionEvent.ACTION_DOWN, from, y, 0));
        // Ten moves 16 ms apart each cover a tenth of the distance, about 66 px, and the finger
        // lifts at 170 ms. This gives a swipe fast and long enough to turn the page.
        for (int step = 1; step <= 10; step++)
        {
            activity.dispatchTouchEvent(MotionEvent.obtain(downTime, downTime + step * 16, MotionEvent.ACTION_MOVE,
                    from + (to - from) * step / 10, y, 0));
        }
        activity.dispatchTouchEvent(MotionEvent.obtain(downTime, downTime + 170, MotionEvent.ACTION_UP, to, y, 0));
        // One second of main-looper time lets the page settle before the HUD or pixels are read.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    private static void awaitCentreColour(final Activity activity, final int colour) throws Exception
    {
        awaitOnMain(new Callable<Boolean>()
        {
            @Override
            public Boolean call()
            {
                View pages = activity.findViewById(R.id.view_folio_content);
                int[] location = new int[2];
                pages.getLocationInWindow(location);
                // The pixel at the centre of the content view is taken from a fresh render of the
                // whole window, offset by the view's window position. Polling lets asynchronous
                // image decoding finish.
                int pixel = screen(activity).getPixel(location[0] + pages.getWidth() / 2, location[1] + pages.getHeight() / 2);
                return Math.abs(Color.red(pixel) - Color.red(colour)) < 8 && Math.abs(Color.green(pixel) - Color.green(colour)) < 8
                        && Math.abs(Color.blue(pixel) - Color.blue(colour)) < 8;
            }
        });
    }

    /** The pixels under the heads-up bar that are black or nearly so. */
    private static int countBlackPixelsBelowTheHud(Activity activity)
    {
        // Counting starts below the bottom edge of the HUD bar, the position text's parent, so the
        // bar's own dark text is never counted.
        View hud = (View) activity.findViewById(R.id.hud_position).getParent();
        int[] location = new int[2];
        hud.getLocationInWindow(location);
        Bitmap screen = screen(activity);
        int count = 0;
        for (int y = location[1] + hud.getHeight(); y < screen.getHeight(); y++)
        {
            for (int x = 0; x < screen.getWidth(); x++)
            {
                int pixel = screen.getPixel(x, y);
                // A pixel counts as black when each of its channels is under 40.
                if (Color.red(pixel) < 40 && Color.green(pixel) < 40 && Color.blue(pixel) < 40)
                {
                    count++;
                }
            }
        }
        return count;
    }

    /** What the screen shows. */
    private static Bitmap screen(Activity activity)
    {
        View screen = activity.getWindow().getDecorView();
        // The decor view must already have a non-zero size, as createBitmap rejects a width or
        // height of 0.
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        return picture;
    }

    private static WebView findWebView(View view)
    {
        // Depth-first search in child order, returning the first WebView found or null when there
        // is none.
        if (view instanceof WebView)
        {
            return (WebView) view;
        }
        if (view instanceof ViewGroup)
        {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
            {
                WebView found = findWebView(((ViewGroup) view).getChildAt(i));
                if (found != null)
                {
                    return found;
                }
            }
        }
        return null;
    }

    private static void unzip(File archive, File folder) throws Exception
    {
        try (ZipInputStream zip = new ZipInputStream(new FileInputStream(archive)))
        {
            for (ZipEntry entry = zip.getNextEntry(); entry != null; entry = zip.getNextEntry())
            {
                // Entry names are resolved under the target folder, and their parent folders are
                // created first.
                File target = new File(folder, entry.getName());
                target.getParentFile().mkdirs();
                // ZipInputStream ends its stream at the current entry's end, so each copy takes
                // one entry's bytes. Without REPLACE_EXISTING, the copy throws if the file already
                // exists.
                Files.copy(zip, target.toPath());
            }
        }
    }
}
