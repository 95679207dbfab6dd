package com.evmevex.varsity.android.library.operation;

import com.evmevex.varsity.android.entitlement.EntitlementService;
import com.evmevex.varsity.android.library.model.LibraryModel;

import javax.inject.Inject;

/**
 * Signs the reader in with the entitlement server, which keeps the ticket and tells the
 * authentication listeners. It is the library's state-changing operation; it fails with the
 * service's {@link com.evmevex.varsity.android.ViewerException} when the server refuses or cannot
 * be reached.
 */
public class SignIn extends Operation<Void>
{
    @Inject
    EntitlementService _entitlementService;

    @Inject
    LibraryModel _libraryModel;

    private final String _userName;
    private final String _password;
    private final String _uid;

    /**
     * @param uid an optional user id of the sign-in, or null
     */
    public SignIn(String userName, String password, String uid)
    {
        super(true);
        _userName = userName;
        _password = password;
        _uid = uid;
    }

    @Override
    public void postConstruct()
    {
        super.postConstruct();
        // Sign-in changes the library's state, so the library model owns the operation.
        setOwner(_libraryModel);
    }

    @Override
    protected void doWork() throws Throwable
    {
        // Any failure from the service is not caught here and fails the operation.
        _entitlementService.signIn(_userName, _password, _uid);
    }
}
