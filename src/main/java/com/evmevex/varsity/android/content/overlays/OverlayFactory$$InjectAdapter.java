/*
 * Supplies OverlayFactory instances through Dagger's runtime linker by field injection. The linker
 * first calls attach, which looks up a binding for each of the fourteen dependencies by its
 * class-name key. getDependencies then reports those bindings so the graph can be checked. Finally
 * get builds a factory with the no-argument constructor, and injectMembers copies each dependency
 * into the matching package-private field of OverlayFactory. Calling get or injectMembers before
 * attach fails, because the binding fields are still null.
 */
package com.evmevex.varsity.android.content.overlays;

import com.evmevex.varsity.android.content.MediaPlaybackManager;
import com.evmevex.varsity.android.content.RendererFactory;
import com.evmevex.varsity.android.content.overlays.binding.OverlayBindingActionService;
import com.evmevex.varsity.android.folioview.controller.FolioViewUtils;
import com.evmevex.varsity.android.folioview.model.FolioViewModel;
import com.evmevex.varsity.android.image.BitmapFactory;
import com.evmevex.varsity.android.instantviewing.InstantViewingUtils;
import com.evmevex.varsity.android.pdf.PdfManager;
import com.evmevex.varsity.android.signal.SignalFactory;
import com.evmevex.varsity.android.utils.ActivityLifecycleService;
import com.evmevex.varsity.android.utils.BitmapUtils;
import com.evmevex.varsity.android.utils.MediaUtils;
import com.evmevex.varsity.android.utils.concurrent.BackgroundExecutor;
import com.evmevex.varsity.android.utils.concurrent.ThreadUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A {@code Binding} of {@code OverlayFactory}.
 */
public final class OverlayFactory$$InjectAdapter
    extends Binding<OverlayFactory>
    implements MembersInjector<OverlayFactory>, Provider<OverlayFactory>
{
    private Binding<RendererFactory> _rendererFactory;
    private Binding<FolioViewUtils> _folioViewUtils;
    private Binding<BitmapFactory> _bitmapFactory;
    private Binding<PdfManager> _pdfManager;
    private Binding<FolioViewModel> _folioViewModel;
    private Binding<ThreadUtils> _threadUtils;
    private Binding<SignalFactory> _signalFactory;
    private Binding<ActivityLifecycleService> _activityLifecycleService;
    private Binding<OverlayBindingActionService> _bindingService;
    private Binding<BitmapUtils> _bitmapUtils;
    private Binding<BackgroundExecutor> _executor;
    private Binding<MediaPlaybackManager> _mediaManager;
    private Binding<MediaUtils> _mediaUtils;
    private Binding<InstantViewingUtils> _instantViewingUtils;

    public OverlayFactory$$InjectAdapter()
    {
        super("com.evmevex.varsity.android.content.overlays.OverlayFactory", "members/com.evmevex.varsity.android.content.overlays.OverlayFactory", true, OverlayFactory.class);
    }

    @Override
    public void attach(Linker linker)
    {
        // Keys are bare fully qualified class names with no qualifier, so each must match exactly
        // how that dependency is bound in the graph. Passing OverlayFactory.class names it as the
        // requester of each binding. The cast is unchecked because requestBinding returns a
        // wildcard binding.
        _rendererFactory = (Binding<RendererFactory>) linker.requestBinding("com.evmevex.varsity.android.content.RendererFactory", OverlayFactory.class);
        _folioViewUtils = (Binding<FolioViewUtils>) linker.requestBinding("com.evmevex.varsity.android.folioview.controller.FolioViewUtils", OverlayFactory.class);
        _bitmapFactory = (Binding<BitmapFactory>) linker.requestBinding("com.evmevex.varsity.android.image.BitmapFactory", OverlayFactory.class);
        _pdfManager = (Binding<PdfManager>) linker.requestBinding("com.evmevex.varsity.android.pdf.PdfManager", OverlayFactory.class);
        _folioViewModel = (Binding<FolioViewModel>) linker.requestBinding("com.evmevex.varsity.android.folioview.model.FolioViewModel", OverlayFactory.class);
        _threadUtils = (Binding<ThreadUtils>) linker.requestBinding("com.evmevex.varsity.android.utils.concurrent.ThreadUtils", OverlayFactory.class);
        _signalFactory = (Binding<SignalFactory>) linker.requestBinding("com.evmevex.varsity.android.signal.SignalFactory", OverlayFactory.class);
        _activityLifecycleService = (Binding<ActivityLifecycleService>) linker.requestBinding("com.evmevex.varsity.android.utils.ActivityLifecycleService", OverlayFactory.class);
        _bindingService = (Binding<OverlayBindingActionService>) linker.requestBinding("com.evmevex.varsity.android.content.overlays.binding.OverlayBindingActionService", OverlayFactory.class);
        _bitmapUtils = (Binding<BitmapUtils>) linker.requestBinding("com.evmevex.varsity.android.utils.BitmapUtils", OverlayFactory.class);
        _executor = (Binding<BackgroundExecutor>) linker.requestBinding("com.evmevex.varsity.android.utils.concurrent.BackgroundExecutor", OverlayFactory.class);
        _mediaManager = (Binding<MediaPlaybackManager>) linker.requestBinding("com.evmevex.varsity.android.content.MediaPlaybackManager", OverlayFactory.class);
        _mediaUtils = (Binding<MediaUtils>) linker.requestBinding("com.evmevex.varsity.android.utils.MediaUtils", OverlayFactory.class);
        _instantViewingUtils = (Binding<InstantViewingUtils>) linker.requestBinding("com.evmevex.varsity.android.instantviewing.InstantViewingUtils", OverlayFactory.class);
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings)
    {
        // Every binding goes into injectMembersBindings and none into getBindings, since the
        // factory's constructor takes no arguments and all dependencies arrive by field injection.
        injectMembersBindings.add(_rendererFactory);
        injectMembersBindings.add(_folioViewUtils);
        injectMembersBindings.add(_bitmapFactory);
        injectMembersBindings.add(_pdfManager);
        injectMembersBindings.add(_folioViewModel);
        injectMembersBindings.add(_threadUtils);
        injectMembersBindings.add(_signalFactory);
        injectMembersBindings.add(_activityLifecycleService);
        injectMembersBindings.add(_bindingService);
        injectMembersBindings.add(_bitmapUtils);
        injectMembersBindings.add(_executor);
        injectMembersBindings.add(_mediaManager);
        injectMembersBindings.add(_mediaUtils);
        injectMembersBindings.add(_instantViewingUtils);
    }

    @Override
    public OverlayFactory get()
    {
        // Construction and injection are separate steps so that injectMembers can also fill an
        // instance created elsewhere. The returned factory is complete only after every field has
        // been assigned.
        OverlayFactory result = new OverlayFactory();
        injectMembers(result);
        return result;
    }

    @Override
    public void injectMembers(OverlayFactory object)
    {
        // Each get call asks the linked binding for its instance. The assignments run in
        // declaration order, so if any binding's get throws, the fields after it on the object
        // stay unset.
        object._rendererFactory = _rendererFactory.get();
        object._folioViewUtils = _folioViewUtils.get();
        object._bitmapFactory = _bitmapFactory.get();
        object._pdfManager = _pdfManager.get();
        object._folioViewModel = _folioViewModel.get();
        object._threadUtils = _threadUtils.get();
        object._signalFactory = _signalFactory.get();
        object._activityLifecycleService = _activityLifecycleService.get();
        object._bindingService = _bindingService.get();
        object._bitmapUtils = _bitmapUtils.get();
        object._executor = _executor.get();
        object._mediaManager = _mediaManager.get();
        object._mediaUtils = _mediaUtils.get();
        object._instantViewingUtils = _instantViewingUtils.get();
    }
}
