package com.evmevex.varsity.android.library.operation;

import com.evmevex.varsity.android.R;
import com.evmevex.varsity.android.ViewerException;
import com.evmevex.varsity.android.ViewerExceptionCode;
import com.evmevex.varsity.android.entitlement.EntitlementService;
import com.evmevex.varsity.android.library.model.LibraryModel;
import com.evmevex.varsity.android.library.operation.exceptions.PurchasingException;
import com.evmevex.varsity.android.model.FolioFactory;
import com.evmevex.varsity.android.model.Subscription;
import com.evmevex.varsity.android.purchasing.PurchasingService;
import com.evmevex.varsity.android.purchasing.Receipt;

import java.util.Arrays;

import javax.inject.Inject;

/**
 * Turns a store subscription purchase into a subscription of the library: the purchase's receipt
 * is registered with the entitlement server, then the subscription is added (or a known one
 * updated) and stored. It is the library's state-changing operation. When no subscription was
 * bought, or the server does not register the receipt, it fails with a
 * {@link PurchasingException} whose alert is R.string.subscription_failed, and the library gets no
 * subscription.
 */
public class Subscribe extends Operation<Void>
{
    @Inject
    EntitlementService _entitlementService;

    @Inject
    FolioFactory _folioFactory;

    private final LibraryModel _libraryModel;
    private final String _productId;
    private final PurchasingService.PurchaseResponse _response;

    public Subscribe(LibraryModel libraryModel, String productId, PurchasingService.PurchaseResponse response)
    {
        super(true);
        _libraryModel = libraryModel;
        _productId = productId;
        _response = response;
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
        // A missing response, an unsuccessful one, or one without a receipt all mean nothing was
        // bought.
        if (_response == null || _response.response != PurchasingService.Response.SUCCESSFUL || _response.receipt == null)
        {
            throw new PurchasingException(ViewerExceptionCode.INVALID_PURCHASE, "No subscription to " + _productId + " was bought",
                    R.string.subscription_failed);
        }
        Receipt receipt = _response.receipt;
        try
        {
            // The receipt is registered before anything is stored. If registration fails, the
            // library is left unchanged.
            _entitlementService.registerSubscriptionReceipt(receipt);
        }
        catch (ViewerException e)
        {
            // The service's error code is kept but the alert is replaced. Exceptions other than
            // ViewerException pass through unchanged.
            throw new PurchasingException(e.getErrorCode(), "The receipt of the subscription " + _productId + " was not registered: "
                    + e.getMessage(), R.string.subscription_failed);
        }

        // The subscription built from the receipt supplies the key. When one with that key is
        // known, the receipt updates the known one and this new object is dropped.
        Subscription subscription = _folioFactory.createSubscription(receipt);
        Subscription known = _libraryModel.getSubscriptions().get(subscription.getHashKey());
        if (known != null)
        {
            known.updateWith(_key, receipt);
            known.persist();
        }
        else
        {
            // Added to the library first, then persisted.
            _libraryModel.addSubscriptions(_key, Arrays.asList(subscription));
            subscription.persist();
        }
    }
}
