/*
 * Holds the app's library state: folios keyed by id and subscriptions keyed by their hash key,
 * each read from its DAO into a signaling map on first access. Changes to that state need the
 * current ModificationKey, which registerOperation hands only to the single running state-changing
 * operation and which operationComplete replaces when that operation ends. signIn, signOut and
 * subscribe start their operation at once when nothing state-changing is running. If a
 * LibraryUpdate is running, they attach a one-shot handler to its removed signal and then cancel
 * or suspend it, so their operation starts once the update is gone. Observers learn about sign-in,
 * subscription status and the current operation through PropertyChange lists on the changed
 * signal.
 */
package com.evmevex.varsity.android.library.model;

import com.evmevex.varsity.android.auth.AuthenticationProvider;
import com.evmevex.varsity.android.configuration.SettingsService;
import com.evmevex.varsity.android.debug.log.DpsLog;
import com.evmevex.varsity.android.debug.log.DpsLogCategory;
import com.evmevex.varsity.android.library.operation.LibraryUpdate;
import com.evmevex.varsity.android.library.operation.Operation;
import com.evmevex.varsity.android.library.operation.OperationFactory;
import com.evmevex.varsity.android.library.operation.OperationOwner;
import com.evmevex.varsity.android.library.operation.OperationState;
import com.evmevex.varsity.android.library.operation.SignIn;
import com.evmevex.varsity.android.library.operation.SignOut;
import com.evmevex.varsity.android.library.operation.Subscribe;
import com.evmevex.varsity.android.model.Folio;
import com.evmevex.varsity.android.model.FolioFactory;
import com.evmevex.varsity.android.model.PropertyChange;
import com.evmevex.varsity.android.model.Subscription;
import com.evmevex.varsity.android.persistence.PersistenceManager;
import com.evmevex.varsity.android.purchasing.PurchasingService;
import com.evmevex.varsity.android.signal.Signal;
import com.evmevex.varsity.android.signal.SignalFactory;
import com.evmevex.varsity.android.signal.collection.SignalingHashMap;
import com.evmevex.varsity.android.signal.collection.SignalingMap;
import com.evmevex.varsity.android.utils.AssetUtils;
import com.evmevex.varsity.android.utils.ModificationKey;
import com.evmevex.varsity.android.utils.concurrent.BackgroundExecutor;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class LibraryModel implements OperationOwner {

    // *********************************************************************************************
    // Fields
    // *********************************************************************************************
    @Inject
    BackgroundExecutor _executor;
    @Inject
    OperationFactory _operationFactory;

    @Inject
    PersistenceManager _persistenceManager;

    @Inject
    SettingsService _settingsService;

    @Inject
    FolioFactory _folioFactory;

    @Inject
    SignalFactory _signalFactory;

    @Inject
    AssetUtils _assetUtils;

    /**
     * Compared by identity in validateKey; operationComplete swaps in a fresh instance, so a key
     * given to a finished operation no longer passes.
     */
    protected ModificationKey _modificationKey = new ModificationKey();
    /**
     * Every registered operation, keyed by its id, until operationComplete removes it.
     */
    protected final SignalingHashMap<String, Operation<?>> _currentOperations = new SignalingHashMap<>();
    /**
     * At most one at a time; registerOperation throws if a second state-changing operation arrives
     * while this is set.
     */
    protected Operation<?> _currentStateChangingOperation = null;
    /**
     * Marks that the folios have been read from the DAO; the object also serves as the lock that
     * makes that read happen once.
     */
    private AtomicBoolean _haveLoadedFolios = new AtomicBoolean(false);
    protected AtomicBoolean _haveLoadedSubscriptions = new AtomicBoolean(false);
    private final SignalingHashMap<String, Folio> _folios = new SignalingHashMap<>();
    private final SignalingHashMap<Subscription.SubscriptionHashKey, Subscription> _subscriptions = new SignalingHashMap<>();
    private String _serverLastModifiedDate = null;
    /**
     * The first subscription with no end date found by refreshIsCurrentlySubscribed, or null;
     * isCurrentlySubscribed reports whether it is set.
     */
    private Subscription _activeSubscription = null;

    /**
     * Set while a sign-in waits for a cancelled LibraryUpdate to be removed, and cleared once the
     * deferred sign-in has been attempted.
     */
    private Signal.Handler<Operation<Void>> _chainedSignInHandler = null;

    /**
     * Runs the sign-out deferred by signOut; _signOut still does nothing if another state-changing
     * operation has registered in the meantime.
     */
    private final Signal.Handler<Operation<Void>> _chainedSignOutHandler = new Signal.Handler<Operation<Void>>() {
        @Override
        public void onDispatch(Operation<Void> voidOperation)
        {
            _signOut();
        }
    };

    /**
     * Attached only to the active subscription, so an end date appearing on it makes
     * refreshIsCurrentlySubscribed drop or replace it.
     */
    private final Signal.Handler<List<PropertyChange<Subscription>>> _subscriptionChangedHandler = new Signal.Handler<List<PropertyChange<Subscription>>>() {
        @Override
        public void onDispatch(List<PropertyChange<Subscription>> changes)
        {
            for (PropertyChange<Subscription> change : changes)
            {
                // Change in end date means we must update current info about subscription status
                if (change.getPropertyName().equals("endDate"))
                    refreshIsCurrentlySubscribed();
            }
        }
    };

    private Signal.Handler<Operation<Void>> _chainedSubscribeHandler = null;

    /**
     * The old value is taken as the opposite of the new one; for example, an event of true is
     * published as isSignedIn going from false to true.
     */
    private final Signal.Handler<Boolean> _authenticationChangedHandler = new Signal.Handler<Boolean>() {
        @Override
        public void onDispatch(Boolean isAuthenticated)
        {
            _changedSignal.dispatch(PropertyChange.createList(LibraryModel.this, "isSignedIn", !isAuthenticated, isAuthenticated));
        }
    };

    /**
     * Starts a library update after a sign-in, but only when its state is COMPLETED and the HTML
     * library is not available; any other final state triggers nothing.
     */
    private Signal.Handler<Operation<Void>> _signInFinishedHandler = new Signal.Handler<Operation<Void>>() {
        @Override
        public void onDispatch(Operation<Void> operation)
        {
            if (OperationState.COMPLETED.equals(operation.getState()) && !_assetUtils.isHtmlLibraryAvailable())
            {
                update();
            }
        }
    };

    /**
     * Same rule after a subscribe operation: only a COMPLETED state, with no HTML library
     * available, starts an update.
     */
    private Signal.Handler<Operation<Void>> _subscribeFinishedHandler = new Signal.Handler<Operation<Void>>() {
        @Override
        public void onDispatch(Operation<Void> operation)
        {
            if (OperationState.COMPLETED.equals(operation.getState()) && !_assetUtils.isHtmlLibraryAvailable())
            {
                update();
            }
        }
    };

    /**
     * Within this class it carries changes to isSignedIn, isCurrentlySubscribed and
     * currentStateChangingOperation.
     */
    private final SignalFactory.SignalImpl<List<PropertyChange<LibraryModel>>> _changedSignal;

    final AuthenticationProvider _authenticationProvider;

    // *********************************************************************************************
    // Methods
    // *********************************************************************************************

    @Inject
    public LibraryModel(SignalFactory signalFactory, AuthenticationProvider authenticationProvider)
    {
        // The signal is created before the handler is registered below, because an authentication
        // change dispatches through it; the injected fields are still null at this point.
        _changedSignal = signalFactory.createSignal();
        _authenticationProvider = authenticationProvider;
        _authenticationProvider.getAuthenticationChangedSignal().add(_authenticationChangedHandler);
    }

    /**
     * Loads the folios on the first call. If the DAO read fails, the map is returned as it stands,
     * which may be empty or may hold only the folios read before the failure.
     */
    public SignalingMap<String, Folio> getFolios()
    {
        try
        {
            return _getFolios();
        }
        catch (SQLException e)
        {
            DpsLog.e(DpsLogCategory.DATABASE, e, "There was a problem accessing the Database");
            return _folios;
        }
    }

    private SignalingHashMap<String, Folio> _getFolios() throws SQLException
    {
        synchronized (_haveLoadedFolios)
        {
            // getAndSet under the flag's lock lets only the first caller load; concurrent callers
            // wait on the lock, then see true and return the filled map.
            if (!_haveLoadedFolios.getAndSet(true))
            {
                synchronized (this)
                {
                    try
                    {
                        for (Folio folio : Folio.getDao())
                        {
                            // A retry after a failed read puts the same ids again, so folios
                            // loaded the first time are overwritten rather than duplicated.
                            _folios.put(folio.getId(), folio);
                        }
                    }
                    catch (SQLException e)
                    {
                        DpsLog.e(DpsLogCategory.DATABASE, e, "There was a problem accessing the Database");
                        // The next access reads the folios again.
                        _haveLoadedFolios.set(false);
                    }
                }
            }
        }

        return _folios;
    }

    public SignalingMap<Subscription.SubscriptionHashKey, Subscription> getSubscriptions()
    {
        return _getSubscriptions();
    }

    private SignalingHashMap<Subscription.SubscriptionHashKey, Subscription> _getSubscriptions()
    {
        synchronized (_haveLoadedSubscriptions)
        {
            // If the DAO read fails here, the flag stays true, so later calls do not read the
            // subscriptions again.
            if (!_haveLoadedSubscriptions.getAndSet(true))
            {
                try
                {
                    synchronized (this)
                    {
                        for (Subscription subscription : Subscription.getDao())
                        {
                            _subscriptions.put(subscription.getHashKey(), subscription);
                        }

                        // That call re-enters _getSubscriptions, which returns at once because the
                        // flag is already true, so no second load starts.
                        refreshIsCurrentlySubscribed();  // this also updates _activeSubscription
                    }
                }
                catch (SQLException e)
                {
                    DpsLog.e(DpsLogCategory.DATABASE, e, "There was a problem accessing the Database");
                }
            }
        }

        return _subscriptions;
    }

    public Signal<List<PropertyChange<LibraryModel>>> getChangedSignal()
    {
        return _changedSignal;
    }

    /**
     * Collects the folios by id first, so of two folios with id "a" in the list the later one
     * wins; the result then replaces any loaded entries with the same ids.
     */
    public void addFolios(ModificationKey modificationKey, List<Folio> folios)
    {
        if (!validateKey(modificationKey))
        {
            throw new IllegalArgumentException("You must have the modificationKey in order to modify this item");
        }

        try
        {
            Map<String, Folio> folioMap = new HashMap<>();
            for (Folio folio : folios)
            {
                folioMap.put(folio.getId(), folio);
            }

            // Loading before the merge means the first lazy load cannot run later and put stored
            // copies over the folios added here.
            SignalingHashMap<String, Folio> folioMapTmp = _getFolios();
            synchronized (this)
            {
                folioMapTmp.putAll(folioMap);
            }
        }
        catch (SQLException e)
        {
            DpsLog.e(DpsLogCategory.DATABASE, e, "There was a problem accessing the Database");
        }
    }

    public void removeFolios(ModificationKey modificationKey, List<Folio> folios)
    {
        // Removal is allowed with the model's key or, failing that, when every listed folio
        // accepts the key. An empty list with a wrong model key leaves validated false and throws.
        boolean validated = validateKey(modificationKey);
        if (!validated)
        {
            // Without the model's key, every folio must accept the key
            for (Folio folio : folios)
            {
                validated = folio.validateKey(modificationKey);

                if (!validated)
                    break;
            }
        }
        if (!validated)
            throw new IllegalArgumentException("You must have the modificationKey in order to modify this item");

        try
        {
            List<String> folioIds = new ArrayList<>();
            for (Folio folioModel : folios)
                folioIds.add(folioModel.getId());

            SignalingHashMap<String, Folio> folioMap = _getFolios();
            synchronized (this)
            {
                folioMap.removeAll(folioIds);
            }
        }
        catch (SQLException e)
        {
            DpsLog.e(DpsLogCategory.DATABASE, e, "There was a problem accessing the Database");
        }
    }

    public void addSubscriptions(ModificationKey modificationKey, List<Subscription> subscriptions)
    {
        if (!validateKey(modificationKey))
        {
            throw new IllegalArgumentException("You must have the modificationKey in order to modify this item");
        }

        Map<Subscription.SubscriptionHashKey, Subscription> subscriptionMap = new HashMap<>();
        for (Subscription subModel : subscriptions)
        {
            subscriptionMap.put(subModel.getHashKey(), subModel);
        }

        SignalingHashMap<Subscription.SubscriptionHashKey, Subscription> subscriptionMapTmp = _getSubscriptions();
        synchronized (this)
        {
            subscriptionMapTmp.putAll(subscriptionMap);
            // The active subscription is recomputed after every change to the map, since an added
            // or removed subscription may start or end the subscribed state.
            refreshIsCurrentlySubscribed();
        }
    }

    public void removeSubscriptions(ModificationKey modificationKey, List<Subscription> subscriptions)
    {
        if (!validateKey(modificationKey))
        {
            throw new IllegalArgumentException("You must have the modificationKey in order to modify this item");
        }

        List<Subscription.SubscriptionHashKey> subscriptionIds = new ArrayList<>();
        for (Subscription subscription : subscriptions)
            subscriptionIds.add(subscription.getHashKey());

        SignalingHashMap<Subscription.SubscriptionHashKey, Subscription> subscriptionMap = _getSubscriptions();
        synchronized (this)
        {
            subscriptionMap.removeAll(subscriptionIds);
            refreshIsCurrentlySubscribed();
        }
    }

    /**
     * Returns null when a state-changing operation is already running or when start throws
     * DoubleStartException.
     */
    public LibraryUpdate update()
    {
        if (getCurrentStateChangingOperation() == null)
        {
            LibraryUpdate update = _operationFactory.createUpdate(this);
            try
            {
                update.start(_executor);
                return update;
            }
            catch (Operation.DoubleStartException e)
            {
                DpsLog.w(DpsLogCategory.MODEL, e, "Unexpected double start");
            }
        }

        return null;
    }

    /**
     * Returns the started SignIn only when nothing state-changing is running. While a
     * LibraryUpdate runs, it returns null and signs in after the update is removed. With any other
     * state-changing operation, the request is dropped and null is returned.
     */
    public SignIn signIn(final String username, final String password)
    {
        SignIn operation = null;

        Operation<?> currentStateChangingOperation = getCurrentStateChangingOperation();
        if (currentStateChangingOperation == null)
        {
            operation = _signIn(username, password);
        }
        else if (currentStateChangingOperation instanceof LibraryUpdate)
        {
            _chainedSignInHandler = new Signal.Handler<Operation<Void>>() {
                @Override
                public void onDispatch(Operation<Void> operation)
                {
                    _signIn(username, password);
                    _chainedSignInHandler = null;
                }
            };

            ((LibraryUpdate) currentStateChangingOperation).getRemovedSignal().addOnce(_chainedSignInHandler);
            // The handler is added first so it is in place before the cancel can lead to the
            // update's removal.
            currentStateChangingOperation.cancel();
        }

        return operation;
    }

    private SignIn _signIn(final String username, final String password)
    {
        // Checked again because a chained call runs later, when another state-changing operation
        // may have registered.
        if (getCurrentStateChangingOperation() == null)
        {
            SignIn operation = _operationFactory.createSignIn(username, password, null);
            // Attached before start so that even a quick finish still reaches the follow-up update
            // check.
            operation.getRemovedSignal().addOnce(_signInFinishedHandler);

            try
            {
                operation.start(_executor);
                return operation;
            }
            catch (Operation.DoubleStartException e)
            {
                DpsLog.w(DpsLogCategory.MODEL, e, "Unexpected double start");
            }
        }

        return null;
    }

    /**
     * Same pattern as signIn, using the shared handler; a deferred sign-out gives the caller null
     * and its SignOut is never returned.
     */
    public SignOut signOut()
    {
        SignOut operation = null;

        Operation<?> currentStateChangingOperation = getCurrentStateChangingOperation();
        if (currentStateChangingOperation == null)
        {
            operation = _signOut();
        }
        else if (currentStateChangingOperation instanceof LibraryUpdate)
        {
            ((LibraryUpdate) currentStateChangingOperation).getRemovedSignal().addOnce(_chainedSignOutHandler);
            currentStateChangingOperation.cancel();
        }

        return operation;
    }

    private SignOut _signOut()
    {
        if (getCurrentStateChangingOperation() == null)
        {
            SignOut operation = _operationFactory.createSignOut();
            try
            {
                operation.start(_executor);
                return operation;
            }
            catch (Operation.DoubleStartException e)
            {
                DpsLog.w(DpsLogCategory.MODEL, e, "Unexpected double start");
            }
        }

        return null;
    }

    /**
     * Unlike signIn and signOut, this suspends the running update rather than cancelling it, and
     * it returns nothing in either case.
     */
    public void subscribe(final String productIdentifier, final PurchasingService.PurchaseResponse response)
    {
        Operation<?> currentStateChangingOperation = getCurrentStateChangingOperation();
        if (currentStateChangingOperation == null)
        {
            _subscribe(productIdentifier, response);
        }
        else if (currentStateChangingOperation instanceof LibraryUpdate)
        {
            _chainedSubscribeHandler = new Signal.Handler<Operation<Void>>() {
                @Override
                public void onDispatch(Operation<Void> operation)
                {
                    _subscribe(productIdentifier, response);
                    _chainedSubscribeHandler = null;
                }
            };

            ((LibraryUpdate) currentStateChangingOperation).getRemovedSignal().addOnce(_chainedSubscribeHandler);
            currentStateChangingOperation.suspend();
        }
    }

    private void _subscribe(final String productIdentifier, final PurchasingService.PurchaseResponse response)
    {
        if (getCurrentStateChangingOperation() == null)
        {
            Subscribe operation = _operationFactory.createSubscribe(this, productIdentifier, response);
            operation.getRemovedSignal().addOnce(_subscribeFinishedHandler);

            try
            {
                operation.start(_executor);
            }
            catch (Operation.DoubleStartException e)
            {
                DpsLog.w(DpsLogCategory.MODEL, e, "Unexpected double start");
            }
        }
    }

    /**
     * Identity, not equality: only the exact instance given to the current state-changing
     * operation passes.
     */
    public synchronized boolean validateKey(ModificationKey modificationKey)
    {
        return (modificationKey == _modificationKey);
    }

    public synchronized Operation<?> getCurrentStateChangingOperation()
    {
        return _currentStateChangingOperation;
    }

    /**
     * Only state-changing operations receive the key and are announced. The change is dispatched
     * while this method's lock is held, so handlers run inside it.
     */
    @Override
    public synchronized void registerOperation(Operation<?> operation)
    {
        List<PropertyChange<LibraryModel>> changeList = null;

        if (operation.isStateChanging())
        {
            if (_currentStateChangingOperation != null)
            {
                throw new IllegalArgumentException("Cannot add a StateChanging Operation when one already exists");
            }

            _currentStateChangingOperation = operation;
            operation.provideKey(_modificationKey);

            changeList = PropertyChange.createList(this, "currentStateChangingOperation", null, _currentStateChangingOperation);
        }

        _currentOperations.put(operation.getId(), operation);

        if (changeList != null)
        {
            _changedSignal.dispatch(changeList);
        }
    }

    @Override
    public synchronized void operationComplete(Operation<?> operation)
    {
        _currentOperations.remove(operation.getId());

        if (_currentStateChangingOperation == operation)
        {
            _currentStateChangingOperation = null;
            // A fresh key makes any key held by the finished operation fail validateKey from here
            // on.
            _modificationKey = new ModificationKey();

            List<PropertyChange<LibraryModel>> changeList = PropertyChange.createList(this, "currentStateChangingOperation", operation, null);
            _changedSignal.dispatch(changeList);
        }
    }

    public synchronized String getServerLastModifiedDate()
    {
        return _serverLastModifiedDate;
    }

    /**
     * A wrong key throws IllegalArgumentException instead of being ignored, as in the other
     * mutators.
     */
    public void setServerLastModifiedDate(ModificationKey modificationKey, String serverLastModifiedDate)
    {
        if (validateKey(modificationKey))
        {
            synchronized (this)
            {
                _serverLastModifiedDate = serverLastModifiedDate;
            }
        }
        else
        {
            throw new IllegalArgumentException("You must have the modificationKey in order to modify this item");
        }
    }

    public boolean isSignedIn()
    {
        return _authenticationProvider.isAuthenticated();
    }

    /**
     * Triggers the subscription load on first use, so the answer reflects stored subscriptions.
     */
    public boolean isCurrentlySubscribed()
    {
        if (!_haveLoadedSubscriptions.get())
            _getSubscriptions();

        return (_activeSubscription != null);
    }

    /**
     * Picks the first subscription with a null end date, in map iteration order. For example, if A
     * was active and no open subscription remains, _activeSubscription becomes null and true to
     * false is dispatched. If A is still open and found first, nothing changes and nothing is
     * dispatched.
     */
    private void refreshIsCurrentlySubscribed()
    {
        SignalingHashMap<Subscription.SubscriptionHashKey, Subscription> subscriptions = _getSubscriptions();
        boolean activeSubscriptionChanged = false;
        boolean isCurrentlySubscribed = false;
        synchronized (this)
        {
            for (Subscription sub : subscriptions.values())
            {
                if (sub.getEndDate() == null)
                {
                    isCurrentlySubscribed = true;

                    if (_activeSubscription != sub)
                    {
                        if (_activeSubscription != null)
                            _activeSubscription.getChangedSignal().remove(_subscriptionChangedHandler);

                        _activeSubscription = sub;
                        _activeSubscription.getChangedSignal().add(_subscriptionChangedHandler);

                        activeSubscriptionChanged = true;
                    }
                    break;
                }
            }

            if (!isCurrentlySubscribed && _activeSubscription != null)
            {
                _activeSubscription = null;
                activeSubscriptionChanged = true;
            }
        }
        // Dispatched after leaving the lock; the old value is assumed to be the negation of the
        // new one.
        if (activeSubscriptionChanged)
            _changedSignal.dispatch(PropertyChange.createList(this, "isCurrentlySubscribed", !isCurrentlySubscribed, isCurrentlySubscribed));
    }

    /**
     * Writes subscriptions first, then folios, loading each if needed; the first SQLException
     * skips every remaining write.
     */
    public void persist()
    {
        try
        {
            for (Subscription subscription : _getSubscriptions().values())
            {
                subscription.persist();
            }

            for (Folio folio : _getFolios().values())
            {
                folio.persist();
            }
        }
        catch (SQLException e)
        {
            DpsLog.e(DpsLogCategory.DATABASE, e, "Error when trying to persist LibraryModel state to database");
        }
    }
}
