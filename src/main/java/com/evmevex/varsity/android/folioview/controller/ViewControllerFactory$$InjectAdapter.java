/*
 * Builds and fills ViewControllerFactory instances for Dagger. The constructor registers the
 * binding keys, attach asks the linker for the three field bindings, and getDependencies reports
 * them. get then constructs the object and fills its fields through injectMembers. attach must run
 * before get or injectMembers, because the binding fields stay null until it does.
 */
package com.evmevex.varsity.android.folioview.controller;

import com.evmevex.varsity.android.configuration.SettingsService;
import com.evmevex.varsity.android.signal.SignalFactory;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/** Dagger Injection Adapter for {@link ViewControllerFactory}. */
public final class ViewControllerFactory$$InjectAdapter extends Binding<ViewControllerFactory>
        implements MembersInjector<ViewControllerFactory>, Provider<ViewControllerFactory> {

    private Binding<SignalFactory> _signalFactory;
    private Binding<FolioViewUtils> _folioViewUtils;
    private Binding<SettingsService> _settingsService;

    public ViewControllerFactory$$InjectAdapter() {
        super("com.evmevex.varsity.android.folioview.controller.ViewControllerFactory",
                "members/com.evmevex.varsity.android.folioview.controller."
                        + "ViewControllerFactory",
                true, ViewControllerFactory.class);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void attach(Linker linker) {
        // Each key is a fully qualified class name and must match the key the dependency's own
        // binding registers; ViewControllerFactory.class is passed as the class requiring it.
        _signalFactory = (Binding<SignalFactory>) linker.requestBinding(
                "com.evmevex.varsity.android.signal.SignalFactory", ViewControllerFactory.class);
        _folioViewUtils = (Binding<FolioViewUtils>) linker.requestBinding(
                "com.evmevex.varsity.android.folioview."
                + "controller.FolioViewUtils", ViewControllerFactory.class);
        _settingsService = (Binding<SettingsService>) linker.requestBinding(
                "com.evmevex.varsity.android.configuration."
                + "SettingsService", ViewControllerFactory.class);
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        // All three go into the members set and getBindings stays empty, because the constructor
        // takes no arguments and only the fields are injected.
        injectMembersBindings.add(_signalFactory);
        injectMembersBindings.add(_folioViewUtils);
        injectMembersBindings.add(_settingsService);
    }

    @Override
    public ViewControllerFactory get() {
        final ViewControllerFactory result = new ViewControllerFactory();
        // Fields are set only after construction, so the no-argument constructor cannot use them.
        injectMembers(result);
        return result;
    }

    @Override
    public void injectMembers(ViewControllerFactory object) {
        object._signalFactory = _signalFactory.get();
        object._folioViewUtils = _folioViewUtils.get();
        object._settingsService = _settingsService.get();
    }
}
