/*
 * Supplies LibraryModel instances to the Dagger 1 object graph. The linker first calls attach,
 * which looks up one binding per dependency by its fully qualified type key. getDependencies then
 * reports which of those are needed to construct the object and which only to fill its fields. get
 * builds the object from the two constructor bindings and then calls injectMembers, which sets the
 * seven injected fields from the remaining bindings, so every injected field is null while the
 * LibraryModel constructor runs.
 */
package com.evmevex.varsity.android.library.model;

import com.evmevex.varsity.android.auth.AuthenticationProvider;
import com.evmevex.varsity.android.configuration.SettingsService;
import com.evmevex.varsity.android.library.operation.OperationFactory;
import com.evmevex.varsity.android.model.FolioFactory;
import com.evmevex.varsity.android.persistence.PersistenceManager;
import com.evmevex.varsity.android.signal.SignalFactory;
import com.evmevex.varsity.android.utils.AssetUtils;
import com.evmevex.varsity.android.utils.concurrent.BackgroundExecutor;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * Dagger binding that constructs LibraryModel and injects its fields.
 */
public final class LibraryModel$$InjectAdapter extends Binding<LibraryModel> implements Provider<LibraryModel>, MembersInjector<LibraryModel> {
    /**
     * SignalFactory is requested twice under the same key: this binding feeds the constructor
     * argument, while signalFactoryFieldBinding fills the _signalFactory field.
     */
    private Binding<SignalFactory> signalFactoryParamBinding;
    private Binding<AuthenticationProvider> authenticationProviderBinding;
    private Binding<PersistenceManager> persistenceManagerBinding;
    private Binding<OperationFactory> operationFactoryBinding;
    private Binding<BackgroundExecutor> executorBinding;
    private Binding<SignalFactory> signalFactoryFieldBinding;
    private Binding<FolioFactory> folioFactoryBinding;
    private Binding<AssetUtils> assetUtilsBinding;
    private Binding<SettingsService> settingsServiceBinding;

    public LibraryModel$$InjectAdapter() {
        super("com.evmevex.varsity.android.library.model.LibraryModel", "members/com.evmevex.varsity.android.library.model.LibraryModel", true, LibraryModel.class);
    }

    @Override
    public void attach(Linker linker) {
        // Every binding field stays null until this runs, so get and injectMembers depend on
        // attach having been called first; passing LibraryModel.class names the requester when a
        // binding cannot be resolved.
        this.signalFactoryParamBinding = (Binding) linker.requestBinding("com.evmevex.varsity.android.signal.SignalFactory", LibraryModel.class);
        this.authenticationProviderBinding = (Binding) linker.requestBinding("com.evmevex.varsity.android.auth.AuthenticationProvider", LibraryModel.class);
        this.persistenceManagerBinding = (Binding) linker.requestBinding("com.evmevex.varsity.android.persistence.PersistenceManager", LibraryModel.class);
        this.operationFactoryBinding = (Binding) linker.requestBinding("com.evmevex.varsity.android.library.operation.OperationFactory", LibraryModel.class);
        this.executorBinding = (Binding) linker.requestBinding("com.evmevex.varsity.android.utils.concurrent.BackgroundExecutor", LibraryModel.class);
        this.signalFactoryFieldBinding = (Binding) linker.requestBinding("com.evmevex.varsity.android.signal.SignalFactory", LibraryModel.class);
        this.folioFactoryBinding = (Binding) linker.requestBinding("com.evmevex.varsity.android.model.FolioFactory", LibraryModel.class);
        this.assetUtilsBinding = (Binding) linker.requestBinding("com.evmevex.varsity.android.utils.AssetUtils", LibraryModel.class);
        this.settingsServiceBinding = (Binding) linker.requestBinding("com.evmevex.varsity.android.configuration.SettingsService", LibraryModel.class);
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        // The first set holds only the two constructor dependencies; the second holds those used
        // by injectMembers, so injecting an existing instance needs only the second group.
        getBindings.add(this.signalFactoryParamBinding);
        getBindings.add(this.authenticationProviderBinding);
        injectMembersBindings.add(this.persistenceManagerBinding);
        injectMembersBindings.add(this.operationFactoryBinding);
        injectMembersBindings.add(this.executorBinding);
        injectMembersBindings.add(this.signalFactoryFieldBinding);
        injectMembersBindings.add(this.folioFactoryBinding);
        injectMembersBindings.add(this.assetUtilsBinding);
        injectMembersBindings.add(this.settingsServiceBinding);
    }

    @Override
    public LibraryModel get() {
        // The constructor receives its two arguments and subscribes to the authentication signal
        // before the field injection on the next line fills in the executor, factories and other
        // services.
        LibraryModel result = new LibraryModel(this.signalFactoryParamBinding.get(), this.authenticationProviderBinding.get());
        injectMembers(result);
        return result;
    }

    @Override
    public void injectMembers(LibraryModel object) {
        object._persistenceManager = this.persistenceManagerBinding.get();
        object._operationFactory = this.operationFactoryBinding.get();
        object._executor = this.executorBinding.get();
        object._signalFactory = this.signalFactoryFieldBinding.get();
        object._folioFactory = this.folioFactoryBinding.get();
        object._assetUtils = this.assetUtilsBinding.get();
        object._settingsService = this.settingsServiceBinding.get();
    }
}
