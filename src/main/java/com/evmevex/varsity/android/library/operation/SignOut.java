package com.evmevex.varsity.android.library.operation;

import com.evmevex.varsity.android.entitlement.EntitlementService;
import com.evmevex.varsity.android.library.model.LibraryModel;
import com.evmevex.varsity.android.model.Folio;
import com.evmevex.varsity.android.model.vo.FolioDescriptor;

import java.util.ArrayList;

import javax.inject.Inject;

/**
 * Signs the reader out: the entitlement server is told, the ticket dropped and the authentication
 * listeners told; the folios entitled only through the account lose that entitlement. It is the
 * library's state-changing operation.
 */
public class SignOut extends Operation<Void>
{
    @Inject
    EntitlementService _entitlementService;

    @Inject
    LibraryModel _libraryModel;

    public SignOut()
    {
        super(true);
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
        // The server is told first. If that throws, no folio loses its entitlement.
        _entitlementService.signOut();
        // Folios are updated from a copy of the values, not while iterating the model's own
        // collection.
        for (Folio folio : new ArrayList<>(_libraryModel.getFolios().values()))
        {
            if ("account".equals(folio.getEntitlementType()))
            {
                FolioDescriptor descriptor = new FolioDescriptor();
                // An empty entitlement type clears the "account" entitlement.
                descriptor.entitlementType = "";
                folio.updateWith(_key, descriptor);
                folio.persist();
            }
        }
    }
}
