package com.evmevex.varsity.android.library.preview;

import com.evmevex.varsity.android.signal.SignalFactory;
import com.evmevex.varsity.android.utils.concurrent.BackgroundExecutor;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding for {@link FolioPreviewProvider}. Provides for that type.
 */
public final class FolioPreviewProvider$$InjectAdapter extends Binding<FolioPreviewProvider> implements Provider<FolioPreviewProvider> {

    /** The binding for {@code dependencyFactory} */
    private Binding<FolioPreviewProviderDependencyFactory> dependencyFactory;
    /** The binding for {@code signalFactory} */
    private Binding<SignalFactory> signalFactory;
    /** The binding for {@code executor} */
    private Binding<BackgroundExecutor> executor;

    /**
     * Creates a singleton binding for {@link FolioPreviewProvider},
     * with {@code "members/com.evmevex.varsity.android.library.preview.FolioPreviewProvider"} for its members key.
     */
    public FolioPreviewProvider$$InjectAdapter() {
        super("com.evmevex.varsity.android.library.preview.FolioPreviewProvider", "members/com.evmevex.varsity.android.library.preview.FolioPreviewProvider", true, FolioPreviewProvider.class);
    }

    /**
     * Prepares the binding with dependencies so they can be injected.
     * Populates the bindings with {@link Linker#requestBinding requested bindings}.
     */
    @SuppressWarnings("unchecked")
    @Override
    public void attach(Linker linker) {
        dependencyFactory = (Binding<FolioPreviewProviderDependencyFactory>) linker.requestBinding("com.evmevex.varsity.android.library.preview.FolioPreviewProviderDependencyFactory", FolioPreviewProvider.class);
        signalFactory = (Binding<SignalFactory>) linker.requestBinding("com.evmevex.varsity.android.signal.SignalFactory", FolioPreviewProvider.class);
        executor = (Binding<BackgroundExecutor>) linker.requestBinding("com.evmevex.varsity.android.utils.concurrent.BackgroundExecutor", FolioPreviewProvider.class);
    }

    /**
     * Adds the constructor dependencies to the provided Set.
     */
    @Override
    public void getDependencies(Set<Binding<?>> bindings, Set<Binding<?>> injectMembersBindings) {
        bindings.add(dependencyFactory);
        bindings.add(signalFactory);
        bindings.add(executor);
    }

    /**
     * Returns a new instance of {@code FolioPreviewProvider}.
     */
    @Override
    public FolioPreviewProvider get() {
        return new FolioPreviewProvider(dependencyFactory.get(), signalFactory.get(), executor.get());
    }

}
