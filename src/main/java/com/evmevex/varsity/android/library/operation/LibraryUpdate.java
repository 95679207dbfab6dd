package com.evmevex.varsity.android.library.operation;

import com.evmevex.varsity.android.ViewerException;
import com.evmevex.varsity.android.ViewerExceptionCode;
import com.evmevex.varsity.android.debug.log.DpsLog;
import com.evmevex.varsity.android.debug.log.DpsLogCategory;
import com.evmevex.varsity.android.distribution.DistributionService;
import com.evmevex.varsity.android.entitlement.Entitlement;
import com.evmevex.varsity.android.entitlement.EntitlementService;
import com.evmevex.varsity.android.library.model.LibraryModel;
import com.evmevex.varsity.android.library.operation.exceptions.DistributionException;
import com.evmevex.varsity.android.model.Folio;
import com.evmevex.varsity.android.model.FolioFactory;
import com.evmevex.varsity.android.model.Subscription;
import com.evmevex.varsity.android.model.vo.FolioDescriptor;
import com.evmevex.varsity.android.purchasing.Product;
import com.evmevex.varsity.android.purchasing.PurchasingService;
import com.evmevex.varsity.android.purchasing.PurchasingServiceFactory;
import com.evmevex.varsity.android.purchasing.Receipt;
import com.evmevex.varsity.android.utils.HttpUtils;
import com.evmevex.varsity.android.utils.RenditionUtils;
import com.google.common.base.Strings;

import java.net.HttpURLConnection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

/**
 * Refreshes the library from the distribution server: the folios of the list, one rendition per
 * product (the one that fits the device best), are added or updated, with the reader's store
 * receipts registered, their entitlements and their store prices, and the folios the list no
 * longer has are removed unless they are downloaded or busy. A downloaded folio whose server
 * version is newer than the installed one is brought to it by a {@link FolioUpdate}. Store
 * subscriptions are brought in line with the store's receipts. When the list is unchanged since the
 * last update (304) only the receipts, entitlements and prices of the known folios are refreshed.
 * The library is then stored.
 * <p/>
 * It is the library's state-changing operation. It fails with a {@link DistributionException}:
 * INVALID_TICKET when the sign-in ticket has expired, BAD_RESPONSE for an error status, or the
 * service's NETWORK_UNAVAILABLE or PARSE_ERROR.
 */
public class LibraryUpdate extends Operation<Void>
{
    @Inject
    DistributionService _distributionService;

    @Inject
    EntitlementService _entitlementService;

    @Inject
    PurchasingServiceFactory _purchasingServiceFactory;

    @Inject
    RenditionUtils _renditionUtils;

    @Inject
    FolioFactory _folioFactory;

    @Inject
    OperationFactory _operationFactory;

    private final LibraryModel _libraryModel;

    public LibraryUpdate(LibraryModel library)
    {
        super(true);
        _libraryModel = library;
        // Cancelling takes effect at the checkForInterruption calls between the steps below.
        _isCancelable = true;
    }

    @Override
    public void postConstruct()
    {
        super.postConstruct();
        setOwner(_libraryModel);
    }

    @Override
    protected void doWork() throws Throwable
    {
        // Given the stored date, the server may answer 304 when the list is unchanged.
        DistributionService.GetFoliosResponse response = _distributionService.getLibrary(_libraryModel.getServerLastModifiedDate());
        checkResponse(response);
        checkForInterruption();

        boolean unchanged = response.responseCode == HttpURLConnection.HTTP_NOT_MODIFIED;
        // On 304 the descriptors carry only the id and product id of the known folios, so the
        // steps below refresh only receipts, entitlements and prices.
        List<FolioDescriptor> descriptors = unchanged ? describeKnownFolios() : chooseRenditions(response.descriptors);
        List<String> productIds = new ArrayList<>();
        // Folios without a product id are left out of the store and entitlement requests.
        for (FolioDescriptor descriptor : descriptors)
        {
            if (!Strings.isNullOrEmpty(descriptor.productId))
            {
                productIds.add(descriptor.productId);
            }
        }

        PurchasingService purchasingService = _purchasingServiceFactory.getPurchasingService();
        List<Receipt> receipts = null;
        List<Product> products = null;
        // Without a store, receipts and products stay null and the steps that need them are
        // skipped. An interruption keeps whatever was fetched before it.
        if (purchasingService != null)
        {
            try
            {
                receipts = purchasingService.getReceipts();
                products = purchasingService.getProducts(productIds);
            }
            catch (InterruptedException e)
            {
                DpsLog.e(DpsLogCategory.LIBRARY_UPDATE, e, "Interrupted while asking the store for receipts and products");
            }
        }
        if (receipts != null)
        {
            // Runs before any folio is touched, so a cancel after this still leaves the
            // subscriptions changed.
            updateSubscriptions(receipts);
        }
        checkForInterruption();

        Map<String, Folio> folios = _libraryModel.getFolios();
        for (FolioDescriptor descriptor : descriptors)
        {
            Folio folio = folios.get(descriptor.id);
            // A folio known not to be free keeps its price when the list says it is free.
            if (folio != null && !folio.isFree() && Boolean.TRUE.equals(descriptor.isFree))
            {
                descriptor.price = "";
            }
            if (receipts != null)
            {
                // Registration comes before the entitlement request, so receipts registered now
                // can show in its answer.
                registerReceipts(descriptor, folio, receipts);
            }
        }
        checkForInterruption();

        // No request is made when no folio has a product id. A null answer leaves the types from
        // registration as they are.
        List<Entitlement> entitlements = productIds.isEmpty() ? null : _entitlementService.getEntitlements(productIds);
        if (entitlements != null)
        {
            Map<String, Entitlement> entitlementMap = new HashMap<>();
            for (Entitlement entitlement : entitlements)
            {
                // A product id listed twice keeps its last entitlement.
                entitlementMap.put(entitlement.productId, entitlement);
            }
            for (FolioDescriptor descriptor : descriptors)
            {
                Entitlement entitlement = entitlementMap.get(descriptor.productId);
                // A server answer replaces the type registerReceipts set; a product it does not
                // list gets an empty type.
                descriptor.entitlementType = entitlement != null ? Strings.nullToEmpty(entitlement.type) : "";
                if (entitlement != null)
                {
                    descriptor.subscriberId = Strings.nullToEmpty(entitlement.subscriberId);
                    descriptor.subscriberType = Strings.nullToEmpty(entitlement.subscriberType);
                }
            }
        }
        checkForInterruption();

        if (products != null)
        {
            Map<String, Product> productMap = new HashMap<>();
            for (Product product : products)
            {
                productMap.put(product.productId, product);
            }
            for (FolioDescriptor descriptor : descriptors)
            {
                Product product = productMap.get(descriptor.productId);
                // A product the store does not list gets an empty price.
                descriptor.price = product != null ? Strings.nullToEmpty(product.price) : "";
                if (product != null)
                {
                    descriptor.storeDescription = Strings.nullToEmpty(product.description);
                }
            }
        }
        checkForInterruption();

        List<Folio> added = new ArrayList<>();
        for (FolioDescriptor descriptor : descriptors)
        {
            Folio folio = folios.get(descriptor.id);
            if (folio != null)
            {
                folio.updateWith(_key, descriptor);
                Integer serverVersion = folio.getServerVersion();
                // An update starts only for a downloaded folio with no state-changing operation
                // running and a known, newer server version, such as installed 2 and server 3.
                if (folio.isViewable() && folio.getCurrentStateChangingOperation() == null && serverVersion != null
                        && serverVersion > folio.getInstalledVersion())
                {
                    _operationFactory.createFolioUpdate(folio).start(_executor);
                }
            }
            else
            {
                // New folios are collected and added in one call after the loop.
                added.add(_folioFactory.createFolio(descriptor));
            }
        }
        _libraryModel.addFolios(_key, added);
        // On 304 the descriptors are the library itself, so removal is skipped and the stored date
        // stays the one the server matched.
        if (!unchanged)
        {
            removeUnlistedFolios(descriptors);
            // Stored only after every step above has succeeded, so a failed run asks for the full
            // list again.
            _libraryModel.setServerLastModifiedDate(_key, response.lastModified);
        }
        _libraryModel.persist();
    }

    /**
     * An expired ticket is reported first; a success without a list counts as no answer; any other
     * status than success or 304 is a bad answer.
     */
    private void checkResponse(DistributionService.GetFoliosResponse response) throws DistributionException
    {
        if (response != null && response.ticketIsExpired)
        {
            throw new DistributionException(ViewerExceptionCode.INVALID_TICKET, "UpdateLibrary failed due to expired ticket", null, null, 0);
        }
        // A 304 carries no list and passes; only a success without one fails here.
        if (response == null || (HttpUtils.isHttpSuccessful(response.responseCode) && response.descriptors == null))
        {
            throw new DistributionException(ViewerExceptionCode.UNKNOWN_ERROR, "UpdateLibrary failed due to null response", null, null, 0);
        }
        // 304 is the one non-success status accepted.
        if (!HttpUtils.isHttpSuccessful(response.responseCode) && response.responseCode != HttpURLConnection.HTTP_NOT_MODIFIED)
        {
            throw new DistributionException(ViewerExceptionCode.BAD_RESPONSE, "UpdateLibrary failed due to bad distribution response", null, null,
                    response.responseCode);
        }
    }

    /**
     * Of the renditions of each product (those without a product id stand alone), the one that fits
     * the device best, in the list's order.
     */
    private List<FolioDescriptor> chooseRenditions(List<FolioDescriptor> descriptors)
    {
        // Keyed by product id, in order of first appearance. The id: prefix keeps a folio without
        // a product from sharing a key with a product id: product p1 with renditions A and B, plus
        // folio C, give the keys p1 and id:C.
        Map<String, List<FolioDescriptor>> products = new LinkedHashMap<>();
        for (FolioDescriptor descriptor : descriptors)
        {
            String key = !Strings.isNullOrEmpty(descriptor.productId) ? descriptor.productId : "id:" + descriptor.id;
            List<FolioDescriptor> renditions = products.get(key);
            if (renditions == null)
            {
                renditions = new ArrayList<>();
                products.put(key, renditions);
            }
            renditions.add(descriptor);
        }
        List<FolioDescriptor> chosen = new ArrayList<>();
        for (List<FolioDescriptor> renditions : products.values())
        {
            List<FolioDescriptor> fitting = _renditionUtils.filterFolioByRenditions(renditions);
            if (!fitting.isEmpty())
            {
                // The first fitting rendition wins. A product that no rendition fits is dropped,
                // and its folio is removed below unless it is downloaded or busy.
                chosen.add(fitting.get(0));
            }
        }
        return chosen;
    }

    /**
     * Descriptors naming only the folios the library has, for refreshing what is not in the list.
     */
    private List<FolioDescriptor> describeKnownFolios()
    {
        List<FolioDescriptor> descriptors = new ArrayList<>();
        for (Folio folio : new ArrayList<>(_libraryModel.getFolios().values()))
        {
            FolioDescriptor descriptor = new FolioDescriptor();
            descriptor.id = folio.getId();
            descriptor.productId = folio.getProductId();
            descriptors.add(descriptor);
        }
        return descriptors;
    }

    /**
     * Registers the store receipt of the folio's product unless the server has it already or
     * rejected it; a rejection leaves the folio unentitled, any other failure marks it "UNSYNCED"
     * for a later try.
     */
    private void registerReceipts(FolioDescriptor descriptor, Folio folio, List<Receipt> receipts)
    {
        for (Receipt receipt : receipts)
        {
            // Subscription receipts are handled in updateSubscriptions; only single receipts for
            // this product count here.
            if (receipt.type != Product.Type.SINGLE || Strings.isNullOrEmpty(descriptor.productId) || !descriptor.productId.equals(receipt.productId))
            {
                continue;
            }
            // A folio new to the library has no type yet, so its receipt is registered.
            String syncedState = folio != null ? folio.getEntitlementType() : null;
            if (!Strings.isNullOrEmpty(syncedState) && !syncedState.equals("UNSYNCED"))
            {
                continue;
            }
            try
            {
                _entitlementService.registerReceipt(descriptor.id, receipt);
                descriptor.entitlementType = "receipt";
            }
            catch (ViewerException e)
            {
                ViewerExceptionCode code = e.getErrorCode();
                if (code == ViewerExceptionCode.INVALID_PURCHASE || code == ViewerExceptionCode.PUBLICATION_CONFIGURATION
                        || code == ViewerExceptionCode.NOT_FOUND)
                {
                    DpsLog.e(DpsLogCategory.LIBRARY_UPDATE, e, "Receipt validation for %s failed. Folio not marked entitled.", descriptor.productId);
                }
                else
                {
                    descriptor.entitlementType = "UNSYNCED";
                    DpsLog.e(DpsLogCategory.LIBRARY_UPDATE, e, "Receipt validation for %s failed. Folio marked as unsynced.", descriptor.productId);
                }
            }
        }
    }

    /**
     * Adds the store's subscriptions the library does not have yet, once the server has registered
     * them, updates the known ones and removes those the store no longer has.
     */
    private void updateSubscriptions(List<Receipt> receipts) throws SQLException
    {
        // Whatever remains in this copy after the loop is missing from the store's receipts.
        Map<Subscription.SubscriptionHashKey, Subscription> unlisted = new HashMap<>(_libraryModel.getSubscriptions());
        for (Receipt receipt : receipts)
        {
            if (receipt.type != Product.Type.SUBSCRIPTION)
            {
                continue;
            }
            Subscription subscription = _folioFactory.createSubscription(receipt);
            Subscription known = _libraryModel.getSubscriptions().get(subscription.getHashKey());
            if (known == null)
            {
                try
                {
                    _entitlementService.registerSubscriptionReceipt(receipt);
                    // Added only after the server has registered the receipt; a failed one is
                    // tried again on the next update.
                    _libraryModel.addSubscriptions(_key, Arrays.asList(subscription));
                }
                catch (ViewerException e)
                {
                    DpsLog.e(DpsLogCategory.LIBRARY_UPDATE, e, "Receipt validation for subscription %s failed. Not added to subscription list",
                            receipt.productId);
                }
            }
            else
            {
                known.updateWith(_key, receipt);
            }
            unlisted.remove(subscription.getHashKey());
        }
        if (!unlisted.isEmpty())
        {
            List<Subscription> removed = new ArrayList<>(unlisted.values());
            // Removed from the model before the rows are deleted, so an SQLException from
            // unpersist fails the update with the model already changed.
            _libraryModel.removeSubscriptions(_key, removed);
            for (Subscription subscription : removed)
            {
                subscription.unpersist();
            }
        }
    }

    /**
     * Removes the folios the list no longer has, except those downloaded or with an operation going
     * on.
     */
    private void removeUnlistedFolios(List<FolioDescriptor> descriptors) throws SQLException
    {
        // A copy, so the model's map is not changed while listed ids are struck out.
        Map<String, Folio> unlisted = new HashMap<>(_libraryModel.getFolios());
        for (FolioDescriptor descriptor : descriptors)
        {
            unlisted.remove(descriptor.id);
        }
        List<Folio> removed = new ArrayList<>();
        for (Folio folio : unlisted.values())
        {
            if (!folio.isViewable() && folio.getCurrentStateChangingOperation() == null)
            {
                removed.add(folio);
            }
        }
        if (!removed.isEmpty())
        {
            _libraryModel.removeFolios(_key, removed);
            for (Folio folio : removed)
            {
                folio.unpersist();
            }
        }
    }
}
