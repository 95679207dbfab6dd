/*
 * Operation that registers a purchase receipt with the entitlement service for one folio, then
 * records the entitlement type on the folio and saves it. Registration happens first: if the
 * service throws, doWork ends there and the folio is left unchanged.
 */
package com.evmevex.varsity.android.library.operation;

import com.evmevex.varsity.android.debug.log.DpsLog;
import com.evmevex.varsity.android.debug.log.DpsLogCategory;
import com.evmevex.varsity.android.entitlement.EntitlementService;
import com.evmevex.varsity.android.model.Folio;
import com.evmevex.varsity.android.model.vo.FolioDescriptor;
import com.evmevex.varsity.android.purchasing.Product;
import com.evmevex.varsity.android.purchasing.Receipt;

import java.sql.SQLException;

import javax.inject.Inject;

public class RegisterReceipt extends Operation<Void> {
    @Inject EntitlementService _entitlementService;

    private Receipt _receipt;
    private Folio _folio;

    protected RegisterReceipt(Folio folio, Receipt receipt) {
        super(true);
        _folio = folio;
        _receipt = receipt;
    }

    @Override
    public void postConstruct() {
        super.postConstruct();
        // The folio is made the owner only after the base class setup has run.
        setOwner(_folio);
    }

    @Override
    protected void doWork() throws Throwable {
        // Subscription receipts are registered without the folio id; every other type is
        // registered against the folio's id.
        if (_receipt.type == Product.Type.SUBSCRIPTION) {
            _entitlementService.registerSubscriptionReceipt(_receipt);
        } else {
            _entitlementService.registerReceipt(_folio.getId(), _receipt);
        }

        FolioDescriptor entitlementDescriptor = new FolioDescriptor();
        entitlementDescriptor.id = _folio.getId();
        // A SUBSCRIPTION receipt yields "subscription", and every other product type yields
        // "receipt".
        entitlementDescriptor.entitlementType = _receipt.type == Product.Type.SUBSCRIPTION ? "subscription" : "receipt";

        _folio.updateWith(_key, entitlementDescriptor);

        // A failed save is only logged, so doWork still returns normally even though the service
        // registration went through.
        try {
            _folio.persist();
        } catch (SQLException e) {
            DpsLog.e(DpsLogCategory.DATABASE, e, "Error when trying to persist folio to database");
        }
    }
}
