/*
 * Dagger binding that builds OperationManager through its constructor, passing in the
 * BackgroundExecutor resolved in attach. Because the executor is a constructor argument, it goes
 * into the get-bindings set and not the members-injection set. No MembersInjector is implemented,
 * since the manager has no injected fields.
 */
package com.evmevex.varsity.android.library.operation;

import com.evmevex.varsity.android.utils.concurrent.BackgroundExecutor;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding for {@link OperationManager}
 */
public final class OperationManager$$InjectAdapter extends Binding<OperationManager> implements Provider<OperationManager> {
    private Binding<BackgroundExecutor> executor;

    public OperationManager$$InjectAdapter() {
        super("com.evmevex.varsity.android.library.operation.OperationManager", "members/com.evmevex.varsity.android.library.operation.OperationManager", true, OperationManager.class);
    }

    @Override public void attach(Linker linker) {
        executor = (Binding<BackgroundExecutor>) linker.requestBinding("com.evmevex.varsity.android.utils.concurrent.BackgroundExecutor", OperationManager.class);
    }

    @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        getBindings.add(executor);
    }

    @Override public OperationManager get() {
        // The true flag passed to super marks this binding as a singleton, matching @Singleton on
        // the class.
        return new OperationManager(executor.get());
    }
}
