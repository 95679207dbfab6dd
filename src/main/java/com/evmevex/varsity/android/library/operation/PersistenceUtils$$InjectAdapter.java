/*
 * Dagger binding that builds PersistenceUtils with its no-argument constructor. It overrides
 * neither attach nor getDependencies, because the class has no dependencies to resolve.
 */
package com.evmevex.varsity.android.library.operation;

import dagger.internal.Binding;

import javax.inject.Provider;

/**
 * A binding for {@link PersistenceUtils}
 */
public final class PersistenceUtils$$InjectAdapter extends Binding<PersistenceUtils> implements Provider<PersistenceUtils> {
    public PersistenceUtils$$InjectAdapter() {
        super("com.evmevex.varsity.android.library.operation.PersistenceUtils", "members/com.evmevex.varsity.android.library.operation.PersistenceUtils", true, PersistenceUtils.class);
    }

    @Override public PersistenceUtils get() {
        return new PersistenceUtils();
    }
}
