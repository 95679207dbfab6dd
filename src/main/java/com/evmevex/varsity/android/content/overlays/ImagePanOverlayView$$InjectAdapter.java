/*
 * Dagger members-injection binding that fills the three injected fields of ImagePanOverlayView.
 * The linker first calls attach to resolve each field's binding by its type key. getDependencies
 * then reports those bindings as members dependencies, and injectMembers copies each binding's
 * value into the target, so attach must run before injectMembers.
 */
package com.evmevex.varsity.android.content.overlays;

import com.evmevex.varsity.android.content.RendererFactory;
import com.evmevex.varsity.android.folioview.controller.FolioViewUtils;
import com.evmevex.varsity.android.utils.factories.ViewFactory;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A binding for members of {@link ImagePanOverlayView}
 */
public final class ImagePanOverlayView$$InjectAdapter extends Binding<ImagePanOverlayView> implements MembersInjector<ImagePanOverlayView> {
    private Binding<ViewFactory> _viewFactory;
    private Binding<FolioViewUtils> _folioViewUtils;
    private Binding<RendererFactory> _rendererFactory;

    /**
     * A null provide key with a members key means this binding can only inject an existing
     * instance, never construct one, and false marks it as not a singleton.
     */
    public ImagePanOverlayView$$InjectAdapter() {
        super(null, "members/com.evmevex.varsity.android.content.overlays.ImagePanOverlayView", false, ImagePanOverlayView.class);
    }

    @Override
    public void attach(Linker linker) {
        // Passing ImagePanOverlayView.class as the requester lets the linker name the dependent
        // class if a key cannot be resolved.
        _viewFactory = (Binding<ViewFactory>) linker.requestBinding("com.evmevex.varsity.android.utils.factories.ViewFactory", ImagePanOverlayView.class);
        _folioViewUtils = (Binding<FolioViewUtils>) linker.requestBinding("com.evmevex.varsity.android.folioview.controller.FolioViewUtils", ImagePanOverlayView.class);
        _rendererFactory = (Binding<RendererFactory>) linker.requestBinding("com.evmevex.varsity.android.content.RendererFactory", ImagePanOverlayView.class);
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        // They go into injectMembersBindings rather than getBindings because they feed field
        // injection, not a constructor.
        injectMembersBindings.add(_viewFactory);
        injectMembersBindings.add(_folioViewUtils);
        injectMembersBindings.add(_rendererFactory);
    }

    @Override
    public void injectMembers(ImagePanOverlayView object) {
        // Fields are assigned in the same order attach resolved them; a null binding here means
        // attach was never run.
        object._viewFactory = _viewFactory.get();
        object._folioViewUtils = _folioViewUtils.get();
        object._rendererFactory = _rendererFactory.get();
    }
}
