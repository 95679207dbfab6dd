package com.evmevex.varsity.android.library.preview;

import com.evmevex.varsity.android.distribution.DistributionService;
import com.evmevex.varsity.android.image.BitmapFactory;
import com.evmevex.varsity.android.persistence.ApplicationOpenHelper;
import com.evmevex.varsity.android.signal.SignalFactory;
import com.evmevex.varsity.android.utils.FileUtils;
import com.evmevex.varsity.android.utils.concurrent.BackgroundExecutor;
import com.evmevex.varsity.android.utils.factories.StreamFactory;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding for {@link FolioPreviewProviderDependencyFactory}. Injects its fields and provides for that type. 
 */
public final class FolioPreviewProviderDependencyFactory$$InjectAdapter extends Binding<FolioPreviewProviderDependencyFactory> implements MembersInjector<FolioPreviewProviderDependencyFactory>, Provider<FolioPreviewProviderDependencyFactory> {

    /** The binding for {@code signalFactory} */
    private Binding<SignalFactory> signalFactory;
    /** The binding for {@code executor} */
    private Binding<BackgroundExecutor> executor;
    /** The binding for {@code fileUtils} */
    private Binding<FileUtils> fileUtils;
    /** The binding for {@code bitmapFactory} */
    private Binding<BitmapFactory> bitmapFactory;
    /** The binding for {@code streamFactory} */
    private Binding<StreamFactory> streamFactory;
    /** The binding for {@code distributionService} */
    private Binding<DistributionService> distributionService;
    /** The field binding for {@code _helper} */
    private Binding<ApplicationOpenHelper> helper;

    /**
     * Creates a singleton binding for {@link FolioPreviewProviderDependencyFactory},
     * with {@code "members/com.evmevex.varsity.android.library.preview.FolioPreviewProviderDependencyFactory"} for its members key.
     */
    public FolioPreviewProviderDependencyFactory$$InjectAdapter() {
        super("com.evmevex.varsity.android.library.preview.FolioPreviewProviderDependencyFactory", "members/com.evmevex.varsity.android.library.preview.FolioPreviewProviderDependencyFactory", true, FolioPreviewProviderDependencyFactory.class);
    }

    /**
     * Prepares the binding with dependencies so they can be injected.
     * Populates the bindings with {@link Linker#requestBinding requested bindings}.
     */
    @SuppressWarnings("unchecked")
    @Override
    public void attach(Linker linker) {
        signalFactory = (Binding<SignalFactory>) linker.requestBinding("com.evmevex.varsity.android.signal.SignalFactory", FolioPreviewProviderDependencyFactory.class);
        executor = (Binding<BackgroundExecutor>) linker.requestBinding("com.evmevex.varsity.android.utils.concurrent.BackgroundExecutor", FolioPreviewProviderDependencyFactory.class);
        fileUtils = (Binding<FileUtils>) linker.requestBinding("com.evmevex.varsity.android.utils.FileUtils", FolioPreviewProviderDependencyFactory.class);
        bitmapFactory = (Binding<BitmapFactory>) linker.requestBinding("com.evmevex.varsity.android.image.BitmapFactory", FolioPreviewProviderDependencyFactory.class);
        streamFactory = (Binding<StreamFactory>) linker.requestBinding("com.evmevex.varsity.android.utils.factories.StreamFactory", FolioPreviewProviderDependencyFactory.class);
        distributionService = (Binding<DistributionService>) linker.requestBinding("com.evmevex.varsity.android.distribution.DistributionService", FolioPreviewProviderDependencyFactory.class);
        helper = (Binding<ApplicationOpenHelper>) linker.requestBinding("com.evmevex.varsity.android.persistence.ApplicationOpenHelper", FolioPreviewProviderDependencyFactory.class);
    }

    /**
     * Adds the constructor dependencies and the injected field to the provided Sets.
     */
    @Override
    public void getDependencies(Set<Binding<?>> bindings, Set<Binding<?>> injectMembersBindings) {
        bindings.add(signalFactory);
        bindings.add(executor);
        bindings.add(fileUtils);
        bindings.add(bitmapFactory);
        bindings.add(streamFactory);
        bindings.add(distributionService);
        injectMembersBindings.add(helper);
    }

    /**
     * Returns the fully-injected instance for this binding.
     */
    @Override
    public FolioPreviewProviderDependencyFactory get() {
        FolioPreviewProviderDependencyFactory result = new FolioPreviewProviderDependencyFactory(signalFactory.get(), executor.get(), fileUtils.get(), bitmapFactory.get(), streamFactory.get(), distributionService.get());
        injectMembers(result);
        return result;
    }

    /**
     * Injects the {@code _helper} field.
     */
    @Override
    public void injectMembers(FolioPreviewProviderDependencyFactory object) {
        object._helper = helper.get();
    }

}
