/*
 * Injects the TrackerService and FolioViewUtils fields into an OverlayTracker that already exists.
 * The linker calls attach to resolve both bindings, then injectMembers copies their current
 * instances into the object.
 */
package com.evmevex.varsity.android.analytics.overlays;

import com.evmevex.varsity.android.analytics.TrackerService;
import com.evmevex.varsity.android.folioview.controller.FolioViewUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A members injector for {@link com.evmevex.varsity.android.analytics.overlays.OverlayTracker}.
 */
public final class OverlayTracker$$InjectAdapter extends Binding<OverlayTracker>
        implements MembersInjector<OverlayTracker> {
    private Binding<FolioViewUtils> _folioViewUtils;
    private Binding<TrackerService> _trackerService;

    public OverlayTracker$$InjectAdapter() {
        // The null provide key means this binding cannot construct an OverlayTracker; it can only
        // fill in the fields of one.
        super(null, "members/com.evmevex.varsity.android.analytics.overlays.OverlayTracker", false,
                OverlayTracker.class);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void attach(Linker linker) {
        // attach must run before injectMembers, or the binding fields are still null when get is
        // called.
        _folioViewUtils = (Binding<FolioViewUtils>) linker.requestBinding("com.evmevex.varsity.android.folioview.controller.FolioViewUtils", OverlayTracker.class);
        _trackerService = (Binding<TrackerService>) linker.requestBinding("com.evmevex.varsity.android.analytics.TrackerService", OverlayTracker.class);
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        injectMembersBindings.add(_folioViewUtils);
        injectMembersBindings.add(_trackerService);
    }

    @Override
    public void injectMembers(OverlayTracker object) {
        // Direct assignment works because the adapter shares the tracker's package and neither
        // field is private.
        object._folioViewUtils = _folioViewUtils.get();
        object._trackerService = _trackerService.get();
    }

}
