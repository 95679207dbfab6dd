package com.evmevex.varsity.android.jsapi;

import android.app.Activity;

import com.evmevex.varsity.android.MainApplication;
import com.evmevex.varsity.android.ViewerException;
import com.evmevex.varsity.android.ViewerExceptionCode;
import com.evmevex.varsity.android.configuration.SettingsService;
import com.evmevex.varsity.android.debug.log.DpsLog;
import com.evmevex.varsity.android.debug.log.DpsLogCategory;
import com.evmevex.varsity.android.library.model.LibraryModel;
import com.evmevex.varsity.android.library.operation.FolioDownload;
import com.evmevex.varsity.android.library.operation.LibraryUpdate;
import com.evmevex.varsity.android.library.operation.Operation;
import com.evmevex.varsity.android.library.operation.OperationFactory;
import com.evmevex.varsity.android.library.operation.OperationState;
import com.evmevex.varsity.android.library.operation.Subscribe;
import com.evmevex.varsity.android.model.Folio;
import com.evmevex.varsity.android.model.PropertyChange;
import com.evmevex.varsity.android.purchasing.PurchasingActivity;
import com.evmevex.varsity.android.purchasing.PurchasingService;
import com.evmevex.varsity.android.purchasing.PurchasingServiceFactory;
import com.evmevex.varsity.android.signal.Signal;
import com.evmevex.varsity.android.utils.concurrent.BackgroundExecutor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The page's transactions: buying, downloading, opening and archiving a folio, subscribing and
 * updating the library, each carried out by its operation.
 * <p/>
 * A page adds one with an "add" action whose data is {"id":…,"type":…}, plus "folioId" for the
 * folio types "purchase", "download", "view" and "archive", and an optional "productId" for
 * "subscribe" (the publisher's default subscription otherwise); "updateLibrary" takes nothing
 * more. The id is the page's own. Every page is sent, under transactionService.transactionMap,
 * {"add":[transaction]} when the transaction is taken, {"update":{"state":…,"error":…}} at
 * transactionMap['&lt;id&gt;'] on each change of its state, and {"remove":[id]} once it is done.
 * A transaction is {"id":…,"type":…,"folioId":…,"state":…,"error":…}; the state is its
 * operation's, in lower case ("initialized", "active", "paused", "completed", "failed",
 * "cancelled", "suspended"), and the error is null unless it failed, then a ViewerExceptionCode
 * name ("INVALID_PURCHASE" when nothing was bought). One that
 * cannot be carried out (an unknown folio or type, a folio or library busy with another change)
 * fails at once.
 */
@Singleton
public class TransactionApi extends JsApiService
{
    private final LibraryModel _libraryModel;
    private final OperationFactory _operationFactory;
    private final PurchasingServiceFactory _purchasingServiceFactory;
    private final SettingsService _settingsService;
    private final BackgroundExecutor _executor;

    /** The transactions not done yet, by id, in the order they were added. */
    private final Map<String, Transaction> _transactions = Collections.synchronizedMap(new LinkedHashMap<String, Transaction>());

    @Inject
    TransactionApi(LibraryModel libraryModel, OperationFactory operationFactory, PurchasingServiceFactory purchasingServiceFactory,
            SettingsService settingsService, BackgroundExecutor executor)
    {
        _libraryModel = libraryModel;
        _operationFactory = operationFactory;
        _purchasingServiceFactory = purchasingServiceFactory;
        _settingsService = settingsService;
        _executor = executor;
    }

    @Override
    public String getName()
    {
        return "transactionService";
    }

    /**
     * {"path":"transactionService","update":{"transactionMap":[the transactions not done yet]}}.
     */
    @Override
    protected JSONObject getInitJson()
    {
        JSONObject json = null;

        try
        {
            // Copied first: a transaction is locked before the map when it ends.
            List<Transaction> transactions;
            synchronized (_transactions)
            {
                transactions = new ArrayList<>(_transactions.values());
            }
            JSONArray transactionArray = new JSONArray();
            for (Transaction transaction : transactions)
            {
                // toJson takes each transaction's lock, and the map's lock is already released
                // here. A transaction that ends meanwhile has its removal sent separately.
                transactionArray.put(transaction.toJson());
            }

            JSONObject updateJson = new JSONObject();
            updateJson.put("transactionMap", transactionArray);

            json = new JSONObject();
            json.put("path", getName());
            json.put("update", updateJson);
        }
        catch (JSONException ex)
        {
            DpsLog.e(DpsLogCategory.JS_BRIDGE, ex);
            json = null;
        }

        return json;
    }

    @Override
    protected void add(JsApiAction action)
    {
        try
        {
            // "id" and "type" are required; without them nothing is added or sent. "folioId" is
            // null when absent.
            Transaction transaction = new Transaction(action.data.getString("id"), action.data.getString("type"),
                    action.data.optString("folioId", null));
            // A reused id replaces the earlier entry in the map. The earlier transaction's end
            // then leaves the newer entry in place.
            _transactions.put(transaction.id, transaction);

            JSONObject json = new JSONObject();
            json.put("add", new JSONArray().put(transaction.toJson()));
            // "add" goes out before any work, so the page knows the id before the first update or
            // an immediate failure.
            sendUpdate(json, "transactionMap");

            carryOut(transaction, action.data.optString("productId", null));
        }
        catch (JSONException e)
        {
            DpsLog.w(DpsLogCategory.JS_BRIDGE, e, "Transaction not understood: %s", action.data);
        }
    }

    private void carryOut(Transaction transaction, String productId)
    {
        if (transaction.type.equals("subscribe"))
        {
            // A "productId" given by the page wins over the configured default.
            subscribe(transaction, productId != null ? productId : _settingsService.getString("Marketplace/Amazon/DefaultSubscription"));
            return;
        }
        if (transaction.type.equals("updateLibrary"))
        {
            // A null update means the library is busy with another change.
            LibraryUpdate update = _libraryModel.update();
            if (update != null)
            {
                watch(transaction, update);
            }
            else
            {
                fail(transaction, ViewerExceptionCode.UNKNOWN_ERROR, "the library is busy");
            }
            return;
        }

        // Also catches a missing "folioId". An unknown type without a folio therefore fails as
        // NOT_FOUND, not as an unknown type.
        Folio folio = transaction.folioId != null ? _libraryModel.getFolios().get(transaction.folioId) : null;
        if (folio == null)
        {
            fail(transaction, ViewerExceptionCode.NOT_FOUND, "no such folio");
            return;
        }

        Operation<?> current = folio.getCurrentStateChangingOperation();
        if (transaction.type.equals("download") && current instanceof FolioDownload)
        {
            // A download already under way (or paused, or stopped by a failure) goes on. It is
            // resumed first, so a failure it is resumed from doesn't end the transaction.
            current.resume();
            watch(transaction, current);
            return;
        }
        // Opening is the one operation that doesn't change the folio.
        if (current != null && !transaction.type.equals("view"))
        {
            fail(transaction, ViewerExceptionCode.UNKNOWN_ERROR, "the folio is busy");
            return;
        }

        Operation<?> operation;
        if (transaction.type.equals("purchase"))
        {
            // Buying needs a PurchasingActivity in front; any other activity, or none, fails the
            // transaction.
            Activity activity = MainApplication.getCurrentActivity();
            if (!(activity instanceof PurchasingActivity))
            {
                fail(transaction, ViewerExceptionCode.UNKNOWN_ERROR, "no activity to buy from");
                return;
            }
            operation = _operationFactory.createFolioPurchase(folio, (PurchasingActivity) activity);
        }
        else if (transaction.type.equals("download"))
        {
            operation = _operationFactory.createFolioDownload(folio);
        }
        else if (transaction.type.equals("view"))
        {
            operation = _operationFactory.createViewFolio(null, folio);
        }
        else if (transaction.type.equals("archive"))
        {
            operation = _operationFactory.createFolioArchive(folio);
        }
        else
        {
            fail(transaction, ViewerExceptionCode.UNKNOWN_ERROR, "unknown type");
            return;
        }

        // Watched before start so no state change is missed. watch also reports the current state
        // straight away.
        watch(transaction, operation);
        try
        {
            operation.start(_executor);
        }
        catch (Operation.DoubleStartException e)
        {
            // Only logged; the transaction stays watched under this operation.
            DpsLog.w(DpsLogCategory.JS_BRIDGE, e, "Unexpected double start");
        }
    }

    /**
     * Buys the subscription in the store, off the bridge thread as the store waits for the buyer,
     * and hands the purchase to the library, whose Subscribe operation the transaction then
     * follows. Nothing bought fails it with INVALID_PURCHASE.
     */
    private void subscribe(final Transaction transaction, final String productId)
    {
        Operation<?> current = _libraryModel.getCurrentStateChangingOperation();
        // The library puts a subscription after an update but drops it during any other change.
        if (current != null && !(current instanceof LibraryUpdate))
        {
            fail(transaction, ViewerExceptionCode.UNKNOWN_ERROR, "the library is busy");
            return;
        }

        // Read now, on the bridge thread; the current activity may change before the task runs.
        final Activity activity = MainApplication.getCurrentActivity();
        _executor.execute(new Runnable()
        {
            @Override
            public void run()
            {
                PurchasingService.PurchaseResponse response = _purchasingServiceFactory.getPurchasingService().purchase(activity, productId, "");
                // Only ERROR fails here; every other response goes on to the library.
                if (response.response == PurchasingService.Response.ERROR)
                {
                    fail(transaction, ViewerExceptionCode.INVALID_PURCHASE, "nothing was bought");
                    return;
                }

                // The Subscribe operation is registered with the library, which signals it, before
                // it starts.
                _libraryModel.getChangedSignal().add(new Signal.Handler<List<PropertyChange<LibraryModel>>>()
                {
                    @Override
                    public void onDispatch(List<PropertyChange<LibraryModel>> changes)
                    {
                        // Other library changes pass by; the handler stays until a Subscribe
                        // operation is current.
                        Operation<?> operation = _libraryModel.getCurrentStateChangingOperation();
                        if (operation instanceof Subscribe)
                        {
                            // Removed before watching, so a later library change can't attach the
                            // transaction to a second operation.
                            _libraryModel.getChangedSignal().remove(this);
                            watch(transaction, operation);
                        }
                    }
                });
                _libraryModel.subscribe(productId, response);
            }
        });
    }

    /**
     * Sends each state change of the operation as the transaction's until it is done.
     */
    private <T> void watch(final Transaction transaction, Operation<T> operation)
    {
        Signal.Handler<Operation<T>> handler = new Signal.Handler<Operation<T>>()
        {
            @Override
            public void onDispatch(Operation<T> value)
            {
                if (report(transaction, value))
                {
                    value.getStateChangeSignal().remove(this);
                }
            }
        };
        // Added before the first report, so a change in between is still caught. A state may then
        // be reported twice, and update sends it once.
        operation.getStateChangeSignal().add(handler);

        // The operation may have changed before the handler was added.
        if (report(transaction, operation))
        {
            operation.getStateChangeSignal().remove(handler);
        }
    }

    /**
     * @return whether the operation, and with it the transaction, is done
     */
    private boolean report(Transaction transaction, Operation<?> operation)
    {
        // Read before the transaction is locked, as an operation signals its changes under its
        // own lock.
        OperationState state = operation.getState();
        String error = null;
        if (state == OperationState.FAILED)
        {
            Throwable throwable = operation.getThrowable();
            // A ViewerException gives its own code; any other throwable, or none, gives
            // UNKNOWN_ERROR.
            error = (throwable instanceof ViewerException ? ((ViewerException) throwable).getErrorCode() : ViewerExceptionCode.UNKNOWN_ERROR).name();
        }
        // Done as Operation.isDone() reads it.
        boolean done = state.compareTo(OperationState.COMPLETED) >= 0;
        // Locale.US keeps names such as "INITIALIZED" from lower-casing to a dotless-i form in a
        // Turkish locale.
        update(transaction, state.name().toLowerCase(Locale.US), error, done);
        return done;
    }

    private void fail(Transaction transaction, ViewerExceptionCode code, String reason)
    {
        DpsLog.w(DpsLogCategory.JS_BRIDGE, "Transaction %s (%s) failed: %s", transaction.id, transaction.type, reason);
        // Always final: the failure is sent, then the removal.
        update(transaction, "failed", code.name(), true);
    }

    /**
     * Sends the transaction's state and error unless they are those last sent, then its removal
     * when it is done. Nothing more is sent for a transaction once done, so a state read before
     * its end can't follow it.
     */
    private void update(Transaction transaction, String state, String error, boolean done)
    {
        // Per transaction, so its updates go out one at a time and never after its removal.
        synchronized (transaction)
        {
            if (transaction.done)
            {
                return;
            }

            try
            {
                // Unchanged pairs send nothing; "active" reported twice goes out once.
                if (!state.equals(transaction.state) || !Objects.equals(error, transaction.error))
                {
                    transaction.state = state;
                    transaction.error = error;

                    JSONObject updateJson = new JSONObject();
                    updateJson.put("state", state);
                    // wrap keeps "error" present as null when there is none.
                    updateJson.put("error", JSONObject.wrap(error));

                    JSONObject json = new JSONObject();
                    json.put("update", updateJson);
                    sendUpdate(json, "transactionMap['" + transaction.id + "']");
                }

                if (done)
                {
                    // Set before sending, so even if building the JSON fails, the transaction
                    // counts as done and nothing more is sent.
                    transaction.done = true;
                    // Only while the id still names this transaction.
                    _transactions.remove(transaction.id, transaction);

                    JSONObject json = new JSONObject();
                    json.put("remove", new JSONArray().put(transaction.id));
                    sendUpdate(json, "transactionMap");
                }
            }
            catch (JSONException ex)
            {
                DpsLog.e(DpsLogCategory.JS_BRIDGE, ex);
            }
        }
    }

    /**
     * One transaction of a page, with the state last sent.
     */
    private static class Transaction
    {
        final String id;
        final String type;
        final String folioId;
        /**
         * Matches the lower-cased INITIALIZED, so a first report of a fresh operation sends
         * nothing.
         */
        String state = "initialized";
        String error = null;
        boolean done = false;

        Transaction(String id, String type, String folioId)
        {
            this.id = id;
            this.type = type;
            this.folioId = folioId;
        }

        /**
         * Locked like update(), so state and error are read as one pair.
         */
        synchronized JSONObject toJson() throws JSONException
        {
            JSONObject json = new JSONObject();
            json.put("id", id);
            json.put("type", type);
            json.put("folioId", JSONObject.wrap(folioId));
            json.put("state", state);
            json.put("error", JSONObject.wrap(error));
            return json;
        }
    }
}
