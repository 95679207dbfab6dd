/*
 * Runs the library's operations end to end under Robolectric. Before each test a server is started
 * and the fields are injected. Each test then starts operations on the shared executor, or takes
 * ones the model has already started, and polls until they are done. Finally it checks the end
 * state and what changed in the model, the database, the folio's files or the preferences. Some
 * tests listen on progress, add and change signals to act or record while an operation is still
 * running.
 */
package com.evmevex.varsity.android.library.operation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.evmevex.varsity.android.AppTestSupport;
import com.evmevex.varsity.android.ViewerExceptionCode;
import com.evmevex.varsity.android.library.model.LibraryModel;
import com.evmevex.varsity.android.library.operation.exceptions.DistributionException;
import com.evmevex.varsity.android.library.operation.exceptions.PurchasingException;
import com.evmevex.varsity.android.model.Folio;
import com.evmevex.varsity.android.model.Orientation;
import com.evmevex.varsity.android.model.PropertyChange;
import com.evmevex.varsity.android.purchasing.Product;
import com.evmevex.varsity.android.purchasing.PurchasingService;
import com.evmevex.varsity.android.purchasing.Receipt;
import com.evmevex.varsity.android.signal.Signal;
import com.evmevex.varsity.android.utils.concurrent.BackgroundExecutor;
import com.evmevex.varsity.stubs.server.PublisherServer;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.inject.Inject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The library operations, through LibraryModel and OperationFactory, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class OperationsTest
{
    /**
     * All four fields are filled by AppTestSupport.inject in start, so they are null in any code
     * that runs before it.
     */
    @Inject
    LibraryModel _libraryModel;
    @Inject
    OperationFactory _operationFactory;
    @Inject
    BackgroundExecutor _executor;
    @Inject
    OperationManager _operationManager;

    @Before
    public void start() throws Exception
    {
        AppTestSupport.startServer();
        AppTestSupport.inject(this);
    }

    @After
    public void endProcess() throws Exception
    {
        AppTestSupport.endProcess();
    }

    /**
     * Starts the operation on the injected executor, then blocks until it is done. It returns the
     * same instance so a caller can read getState or other results straight from the call.
     */
    private <T extends Operation<?>> T run(T operation) throws Exception
    {
        operation.start(_executor);
        return awaitDone(operation);
    }

    /**
     * Only polls isDone through AppTestSupport.await and never starts anything. This is how the
     * tests wait on operations the model hands back from update, signIn or signOut, which they do
     * not start themselves.
     */
    private static <T extends Operation<?>> T awaitDone(final T operation) throws Exception
    {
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

    /**
     * Fails unless the model's update completes. It returns the folio under the key
     * sample-issue-1, or null if the refreshed library has no such key.
     */
    private Folio refreshLibrary() throws Exception
    {
        assertEquals(OperationState.COMPLETED, awaitDone(_libraryModel.update()).getState());
        return _libraryModel.getFolios().get("sample-issue-1");
    }

    @Test
    public void refreshAddsAndPersistsTheFoliosAndAnExpiredTicketEndsInInvalidTicket() throws Exception
    {
        refreshLibrary();
        assertEquals(2, _libraryModel.getFolios().size());
        // The same count in memory and through the DAO shows that the update both added and stored
        // the two folios.
        assertEquals(2, Folio.getDao().countOf());

        // commit writes the preference synchronously, so the expired ticket is in place before the
        // second update reads it.
        RuntimeEnvironment.getApplication().getSharedPreferences("EntitlementPrefs", Context.MODE_PRIVATE).edit()
                .putString("entitlementTicket", "expired-ticket").commit();
        LibraryUpdate update = awaitDone(_libraryModel.update());
        // The cast assumes the failure is a DistributionException. Any other throwable fails here
        // with a ClassCastException rather than an assertion message.
        assertEquals(ViewerExceptionCode.INVALID_TICKET, ((DistributionException) update.getThrowable()).getErrorCode());
    }

    @Test
    public void folioInfoAddsTheOneFolio() throws Exception
    {
        run(_operationFactory.createGetFolioInfo(null, "com.evmevex.varsity.sample.issue2", _libraryModel));

        // The model ends up with exactly one folio, keyed by its own id rather than by the string
        // passed to the factory.
        assertEquals(List.of("sample-issue-2"), new ArrayList<>(_libraryModel.getFolios().keySet()));
    }

    @Test
    public void downloadRunsToCompletedMakesTheFolioViewableAndArchiveRemovesIt() throws Exception
    {
        Folio folio = refreshLibrary();
        FolioDownload download = _operationFactory.createFolioDownload(folio);
        final List<FolioDownloadProgress.State> states = new ArrayList<>();
        download.getProgressSignal().add(new Signal.Handler<Operation<FolioDownloadProgress>>()
        {
            @Override
            public void onDispatch(Operation<FolioDownloadProgress> operation)
            {
                FolioDownloadProgress.State state = operation.getProgress().getState();
                // A state is recorded only when it differs from the last one. For example,
                // dispatches of DOWNLOADING, DOWNLOADING and COMPLETED leave [DOWNLOADING,
                // COMPLETED], so the list shows the order of distinct states.
                if (states.isEmpty() || states.get(states.size() - 1) != state)
                {
                    states.add(state);
                }
            }
        });

        assertEquals(OperationState.COMPLETED, run(download).getState());
        assertTrue(states.contains(FolioDownloadProgress.State.DOWNLOADING));
        assertEquals(FolioDownloadProgress.State.COMPLETED, states.get(states.size() - 1));
        assertTrue(folio.isViewable());
        // The local root is taken while the folio is still viewable, because after archiving the
        // test checks that this same directory no longer exists.
        File content = folio.getLocalRoot();
        assertTrue(content.list().length > 0);

        assertEquals(OperationState.COMPLETED, run(_operationFactory.createFolioArchive(folio)).getState());
        assertFalse(folio.isViewable());
        assertFalse(content.exists());
    }

    @Test
    public void downloadPausedDuringAPartLeavesThePartPausedAndResumesToCompletion() throws Exception
    {
        Folio folio = refreshLibrary();
        final FolioDownload download = _operationFactory.createFolioDownload(folio);
        // The first part download pauses the folio's download once it has its bytes, and its state
        // is kept when its run ends.
        final List<OperationState> partStates = new CopyOnWriteArrayList<>();
        _operationManager.getCurrentOperations().getAddSignal().add(new Signal.Handler<List<Operation<?>>>()
        {
            @Override
            public void onDispatch(List<Operation<?>> added)
            {
                for (Operation<?> operation : added)
                {
                    // Only the first part added while the download is still running gets handlers.
                    // Once the pause is issued, isPaused is true. After the part's run ends,
                    // partStates is non-empty. So parts added after the resume are ignored.
                    if (operation instanceof PartDownload && partStates.isEmpty() && !download.isPaused())
                    {
                        ((PartDownload) operation).getProgressSignal().addOnce(new Signal.Handler<Operation<Long>>()
                        {
                            @Override
                            public void onDispatch(Operation<Long> part)
                            {
                                download.pause();
                            }
                        });
                        ((PartDownload) operation).getWorkDoneSignal().add(new Signal.Handler<Operation<Long>>()
                        {
                            @Override
                            public void onDispatch(Operation<Long> part)
                            {
                                partStates.add(part.getState());
                            }
                        });
                    }
                }
            }
        });

        download.start(_executor);
        AppTestSupport.await(new Callable<Boolean>()
        {
            @Override
            public Boolean call()
            {
                return !partStates.isEmpty();
            }
        });
        // Exactly one entry, PAUSED, shows that the part's run ended in the paused state rather
        // than completing or failing.
        assertEquals(List.of(OperationState.PAUSED), partStates);
        assertTrue(download.isPaused());
        assertFalse(folio.isViewable());

        // resume returns true here, and the same download object then runs through to COMPLETED.
        assertTrue(download.resume());
        assertEquals(OperationState.COMPLETED, awaitDone(download).getState());
        assertTrue(folio.isViewable());
    }

    @Test
    public void partWhoseMd5DoesNotMatchFailsTheDownload() throws Exception
    {
        // The server data is copied to a temporary directory so that only the copy is altered.
        Path data = Files.createTempDirectory("data");
        AppTestSupport.copy(new File("stubs/server/data").toPath(), data);
        try (RandomAccessFile zip = new RandomAccessFile(data.resolve("folios/sample-issue-1/1/cover.zip").toFile(), "rw"))
        {
            // read takes the byte at length minus 30 and moves the position on by one. The
            // complement is therefore written over the byte at length minus 29. This changes the
            // cover part's contents but keeps its length; the file must hold at least 30 bytes.
            zip.seek(zip.length() - 30);
            zip.write(~zip.read());
        }
        PublisherServer server = PublisherServer.start(data.toFile(), 0);
        // The current ServerUrl is kept and swapped for the new server's URL, and the finally
        // block restores it and stops the server, so later tests talk to the usual server again.
        String serverUrl = System.getProperty("ServerUrl");
        System.setProperty("ServerUrl", server.getUrl());
        try
        {
            Folio folio = refreshLibrary();
            assertEquals(OperationState.FAILED, run(_operationFactory.createFolioDownload(folio)).getState());
            assertFalse(folio.isViewable());
        }
        finally
        {
            System.setProperty("ServerUrl", serverUrl);
            server.stop();
        }
    }

    /**
     * Polls until the model reports no current state-changing operation, so the next step does not
     * overlap one still in flight.
     */
    private void awaitNoStateChange() throws Exception
    {
        AppTestSupport.await(new Callable<Boolean>()
        {
            @Override
            public Boolean call()
            {
                return _libraryModel.getCurrentStateChangingOperation() == null;
            }
        });
    }

    @Test
    public void signInRefreshesTheLibrarySignOutEndsItAndAnUnpaidSubscriptionAddsNone() throws Exception
    {
        awaitDone(_libraryModel.signIn("reader@example.com", "varsity-reader"));
        assertTrue(_libraryModel.isSignedIn());
        // Waits until the refresh that follows sign-in has given sample-issue-2 a non-empty
        // entitlement type.
        AppTestSupport.await(new Callable<Boolean>()
        {
            @Override
            public Boolean call()
            {
                Folio folio = _libraryModel.getFolios().get("sample-issue-2");
                return folio != null && !folio.getEntitlementType().isEmpty();
            }
        });
        awaitNoStateChange();

        awaitDone(_libraryModel.signOut());
        assertFalse(_libraryModel.isSignedIn());
        awaitNoStateChange();

        final List<Operation<?>> subscribes = new ArrayList<>();
        // The result of subscribe is not used. The Subscribe operation is caught from the model's
        // change signal while it is the current state-changing operation.
        _libraryModel.getChangedSignal().add(new Signal.Handler<List<PropertyChange<LibraryModel>>>()
        {
            @Override
            public void onDispatch(List<PropertyChange<LibraryModel>> changes)
            {
                Operation<?> operation = _libraryModel.getCurrentStateChangingOperation();
                if (operation instanceof Subscribe)
                {
                    subscribes.add(operation);
                }
            }
        });
        PurchasingService.PurchaseResponse response = new PurchasingService.PurchaseResponse();
        // An ERROR purchase response makes the subscription fail, so the model ends with no
        // subscriptions.
        response.response = PurchasingService.Response.ERROR;
        _libraryModel.subscribe("com.example.varsity.subscription.monthly", response);
        awaitNoStateChange();

        // get(0) throws if no Subscribe operation was seen while the model was changing.
        assertTrue(awaitDone(subscribes.get(0)).getThrowable() instanceof PurchasingException);
        assertTrue(_libraryModel.getSubscriptions().isEmpty());
    }

    @Test
    public void previewLoadsIntoItsCacheFileAndAReceiptSetsTheEntitlementType() throws Exception
    {
        refreshLibrary();
        Folio folio = _libraryModel.getFolios().get("sample-issue-2");

        LoadPreview preview = run(_operationFactory.createLoadPreview(null, folio, Orientation.PORTRAIT, 300, 400));
        assertTrue(new File(preview.getPreviewImagePath()).length() > 0);

        // A single-issue receipt for the folio's product. Once it is registered, the folio's
        // entitlement type reads receipt.
        Receipt receipt = new Receipt();
        receipt.type = Product.Type.SINGLE;
        receipt.productId = "com.evmevex.varsity.sample.issue2";
        assertEquals(OperationState.COMPLETED, run(_operationFactory.createRegisterReceipt(folio, receipt)).getState());
        assertEquals("receipt", folio.getEntitlementType());
    }
}
