/*
 * Lets the dependency injector build UpgradeHelper objects and fill their four injected fields.
 * The linker calls attach first to look up a binding for each dependency type. getDependencies
 * then reports those bindings as members-injection needs. After that, get creates an instance
 * through the no-argument constructor and injectMembers copies each dependency into the matching
 * field.
 */
package com.evmevex.varsity.android.persistence;

import com.evmevex.varsity.android.entitlement.EntitlementService;
import com.evmevex.varsity.android.utils.FileUtils;
import com.evmevex.varsity.android.utils.SharedPreferencesFactory;
import com.evmevex.varsity.android.utils.concurrent.BackgroundExecutor;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * Dagger binding that creates UpgradeHelper instances and injects their fields.
 */
public final class UpgradeHelper$$InjectAdapter extends Binding<UpgradeHelper> implements Provider<UpgradeHelper>, MembersInjector<UpgradeHelper> {
    private Binding<SharedPreferencesFactory> _sharedPreferencesFactory;
    private Binding<EntitlementService> _entitlementService;
    private Binding<FileUtils> _fileUtils;
    private Binding<BackgroundExecutor> _backgroundExecutor;

    public UpgradeHelper$$InjectAdapter() {
        // The first key registers this adapter as the provider of UpgradeHelper and the second as
        // its members injector. true marks the binding as a singleton, matching the class's
        // annotation.
        super("com.evmevex.varsity.android.persistence.UpgradeHelper", "members/com.evmevex.varsity.android.persistence.UpgradeHelper", true, UpgradeHelper.class);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void attach(Linker linker) {
        // Each binding is looked up by its type's fully qualified name, with UpgradeHelper.class
        // given as the requester. These fields stay null until this runs, so get and injectMembers
        // rely on attach having been called first.
        _sharedPreferencesFactory = (Binding<SharedPreferencesFactory>) linker.requestBinding("com.evmevex.varsity.android.utils.SharedPreferencesFactory", UpgradeHelper.class);
        _entitlementService = (Binding<EntitlementService>) linker.requestBinding("com.evmevex.varsity.android.entitlement.EntitlementService", UpgradeHelper.class);
        _fileUtils = (Binding<FileUtils>) linker.requestBinding("com.evmevex.varsity.android.utils.FileUtils", UpgradeHelper.class);
        _backgroundExecutor = (Binding<BackgroundExecutor>) linker.requestBinding("com.evmevex.varsity.android.utils.concurrent.BackgroundExecutor", UpgradeHelper.class);
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        // All four go into the members-injection set and none into the get set, because the
        // constructor takes no arguments.
        injectMembersBindings.add(_sharedPreferencesFactory);
        injectMembersBindings.add(_entitlementService);
        injectMembersBindings.add(_fileUtils);
        injectMembersBindings.add(_backgroundExecutor);
    }

    @Override
    public UpgradeHelper get() {
        UpgradeHelper result = new UpgradeHelper();
        injectMembers(result);
        return result;
    }

    @Override
    public void injectMembers(UpgradeHelper object) {
        object._sharedPreferencesFactory = _sharedPreferencesFactory.get();
        object._entitlementService = _entitlementService.get();
        object._fileUtils = _fileUtils.get();
        object._backgroundExecutor = _backgroundExecutor.get();
    }
}
