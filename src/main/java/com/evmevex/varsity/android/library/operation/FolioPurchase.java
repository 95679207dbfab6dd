package com.evmevex.varsity.android.library.operation;

import com.evmevex.varsity.android.R;
import com.evmevex.varsity.android.ViewerException;
import com.evmevex.varsity.android.ViewerExceptionCode;
import com.evmevex.varsity.android.debug.log.DpsLog;
import com.evmevex.varsity.android.debug.log.DpsLogCategory;
import com.evmevex.varsity.android.library.operation.exceptions.PurchasingException;
import com.evmevex.varsity.android.model.Folio;
import com.evmevex.varsity.android.model.vo.FolioDescriptor;
import com.evmevex.varsity.android.purchasing.PurchasingActivity;
import com.evmevex.varsity.android.purchasing.PurchasingService;
import com.evmevex.varsity.android.purchasing.PurchasingServiceFactory;

import java.sql.SQLException;

import javax.inject.Inject;

/**
 * Buys one folio through the store, from the given activity, and hands the store's receipt to a
 * {@link RegisterReceipt}, which registers it with the entitlement server and records the folio's
 * entitlement. When the server cannot register it now the folio is marked "UNSYNCED", so a later
 * library update registers it. It is the folio's state-changing operation. It fails with a
 * {@link PurchasingException} (alert R.string.purchase_failed) when nothing was bought or the server
 * rejects the receipt.
 */
public class FolioPurchase extends Operation<Void>
{
    @Inject
    PurchasingServiceFactory _purchasingServiceFactory;

    @Inject
    OperationFactory _operationFactory;

    private final Folio _folio;
    private final PurchasingActivity _purchasingActivity;

    protected FolioPurchase(Folio folio, PurchasingActivity purchasingActivity)
    {
        super(true);
        _folio = folio;
        _purchasingActivity = purchasingActivity;
    }

    @Override
    public void postConstruct()
    {
        super.postConstruct();
        setOwner(_folio);
    }

    @Override
    protected void doWork() throws Throwable
    {
        PurchasingService purchasingService = _purchasingServiceFactory.getPurchasingService();
        // Without any store, this fails before anything is bought.
        if (purchasingService == null)
        {
            throw new PurchasingException(ViewerExceptionCode.UNKNOWN_ERROR, "No store to buy " + _folio + " in", R.string.purchase_failed);
        }
        PurchasingService.PurchaseResponse response = purchasingService.purchase(_purchasingActivity, _folio.getProductId(), "");
        // Only a successful answer that carries a receipt counts as bought.
        if (response == null || response.response != PurchasingService.Response.SUCCESSFUL || response.receipt == null)
        {
            throw new PurchasingException(ViewerExceptionCode.INVALID_PURCHASE, _folio + " was not bought", R.string.purchase_failed);
        }
        // The registration is the folio's operation while it runs; the purchase then takes the folio back.
        _folio.operationComplete(this);
        RegisterReceipt registerReceipt = _operationFactory.createRegisterReceipt(_folio, response.receipt);
        registerReceipt.run();
        // Taken back whatever the registration's outcome, before the folio is updated with _key.
        setOwner(_folio);
        // Any end state but FAILED counts as registered.
        if (registerReceipt.getState() != OperationState.FAILED)
        {
            return;
        }
        Throwable failure = registerReceipt.getThrowable();
        // A failure that is not a ViewerException becomes UNKNOWN_ERROR and so takes the unsynced
        // path.
        ViewerExceptionCode code = failure instanceof ViewerException ? ((ViewerException) failure).getErrorCode()
                : ViewerExceptionCode.UNKNOWN_ERROR;
        // The same three codes count as a rejection in LibraryUpdate.registerReceipts; keep the
        // two sets alike.
        if (code == ViewerExceptionCode.INVALID_PURCHASE || code == ViewerExceptionCode.PUBLICATION_CONFIGURATION
                || code == ViewerExceptionCode.NOT_FOUND)
        {
            throw new PurchasingException(code, "The receipt of " + _folio + " was rejected: " + failure.getMessage(), R.string.purchase_failed);
        }
        DpsLog.e(DpsLogCategory.PURCHASING, failure, "The receipt of %s was not registered; it is marked as unsynced", _folio);
        FolioDescriptor entitlementDescriptor = new FolioDescriptor();
        // LibraryUpdate registers the receipts of folios whose type is empty or UNSYNCED.
        entitlementDescriptor.entitlementType = "UNSYNCED";
        _folio.updateWith(_key, entitlementDescriptor);

        try
        {
            // A failed save is only logged; the purchase still succeeds, with the mark kept in
            // memory.
            _folio.persist();
        }
        catch (SQLException e)
        {
            DpsLog.e(DpsLogCategory.DATABASE, e, "Error when trying to persist folio to database");
        }
    }
}
