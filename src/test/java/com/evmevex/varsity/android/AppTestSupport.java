package com.evmevex.varsity.android;

import com.evmevex.varsity.stubs.server.PublisherServer;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Stream;

/**
 * What the tests that start the app share: the publisher's server stand-in, which the app's server
 * setting points at, and the end of the app's process after each test. Robolectric starts the app
 * anew for every test in one JVM, so the statics a process would lose at its end are cleared here.
 */
public final class AppTestSupport
{
    private static PublisherServer _server;

    private AppTestSupport()
    {
    }

    /** Starts the server stand-in once, on a free port, and points the app's server setting at it. */
    public static synchronized PublisherServer startServer() throws Exception
    {
        // Synchronized with this null check, so it is started at most once.
        if (_server == null)
        {
            // Data is read from a path relative to the working directory; port 0 picks a free
            // port.
            _server = PublisherServer.start(new File("stubs/server/data"), 0);
        }
        // Set on every call, not only the first, so a test that pointed the setting elsewhere does
        // not leave the next test on its server.
        System.setProperty("ServerUrl", _server.getUrl());
        return _server;
    }

    /** Injects the test from the graph of the app that Robolectric started for it. */
    public static void inject(Object test)
    {
        ((MainApplication) RuntimeEnvironment.getApplication()).getApplicationGraph().plus(new AppTestModule()).inject(test);
    }

    /** Clears what the app's process keeps in statics, so that the next test starts a new one. */
    public static void endProcess() throws Exception
    {
        ((AtomicInteger) staticField("com.evmevex.varsity.android.persistence.ApplicationOpenHelper", "_instanceCount").get(null)).set(0);
        // Names are relative to the app's package; each class keeps its DAO in a static "_dao",
        // and clearing it keeps one test's DAO out of the next app.
        for (String name : new String[] { "model.Folio", "model.Section", "model.Article", "model.OtherFolioPart",
                "model.Subscription", "library.operation.FolioArchive", "library.operation.FolioDownload",
                "library.operation.FolioUpdate", "library.operation.SectionDownload", "library.operation.SectionUpdate" })
        {
            staticField("com.evmevex.varsity.android." + name, "_dao").set(null, null);
        }
        MainApplication.setCurrentActivity(null);
        // The loader is one instance for the whole JVM, so it is destroyed here to let the next
        // app start set it up again.
        if (ImageLoader.getInstance().isInited())
        {
            ImageLoader.getInstance().destroy();
        }
    }

    /** Waits up to ten seconds for the condition, which background work makes true. */
    public static void await(Callable<Boolean> condition) throws Exception
    {
        // 200 tries 50 ms apart give about ten seconds. The condition may run up to 201 times, so
        // any work it does, such as idling the looper, repeats that often.
        for (int i = 0; i < 200 && !condition.call(); i++)
        {
            Thread.sleep(50);
        }
        // One last check after the final sleep, so a condition that turns true during that sleep
        // still passes.
        if (!condition.call())
        {
            throw new AssertionError("Timed out");
        }
    }

    /** Copies the folder's files into the other folder, as a server stand-in's data a test changes. */
    public static void copy(Path from, Path to) throws Exception
    {
        try (Stream<Path> paths = Files.walk(from))
        {
            // The walk lists a directory before its contents, so a parent is always created before
            // its files are copied.
            for (Path path : (Iterable<Path>) paths::iterator)
            {
                // The first path walked is the source itself, which resolves to the target folder.
                Path target = to.resolve(from.relativize(path).toString());
                if (Files.isDirectory(path))
                {
                    Files.createDirectories(target);
                }
                else
                {
                    // This throws if the target file already exists, so the target folder must not
                    // already hold these files.
                    Files.copy(path, target);
                }
            }
        }
    }

    private static Field staticField(String className, String name) throws Exception
    {
        Field field = Class.forName(className).getDeclaredField(name);
        // Needed because the fields read here are not public.
        field.setAccessible(true);
        return field;
    }
}
