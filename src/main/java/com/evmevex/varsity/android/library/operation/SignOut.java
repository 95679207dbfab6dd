package com.evmevex.varsity.android.library.operation;

import com.evmevex.varsity.android.entitlement.EntitlementService;
import com.evmevex.varsity.android.library.model.LibraryModel;

import javax.inject.Inject;

/**
 * Signs the reader out: the entitlement server is told, the ticket dropped and the authentication
 * listeners told. It is the library's state-changing operation.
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
        _entitlementService.signOut();
    }
}
