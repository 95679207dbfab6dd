package com.evmevex.varsity.android.auth;

import com.evmevex.varsity.android.signal.Signal;

/**
 * Tells whether the user is signed in, and signals each change of that.
 */
public interface AuthenticationProvider
{
    /**
     * The current state; the changed signal reports each later change of it.
     */
    boolean isAuthenticated();

    /**
     * Dispatches the new state (true when signed in) on every sign-in and sign-out.
     */
    Signal<Boolean> getAuthenticationChangedSignal();
}
