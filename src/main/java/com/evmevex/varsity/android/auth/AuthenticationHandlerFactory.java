package com.evmevex.varsity.android.auth;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Source of the sign-in handler of the configured sign-in kind, held by the library activity. The
 * settings allow one kind only, user name and password checked by the entitlement server
 * (sign-in exists unless the settings name an AccountId without an IntegratorId), and
 * {@link AuthenticationFragment} handles it; so there is nothing to choose and nothing to call.
 */
@Singleton
public class AuthenticationHandlerFactory
{
    /**
     * With one sign-in kind there is nothing to construct or configure; this exists only to be
     * injected.
     */
    @Inject
    public AuthenticationHandlerFactory()
    {
    }
}
