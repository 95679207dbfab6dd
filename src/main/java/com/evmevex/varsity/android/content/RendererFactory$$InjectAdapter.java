/*
 * Builds RendererFactory for the injector and fills its injected fields. attach() must run first,
 * since it asks the linker for the six bindings that start out null. get() builds the factory from
 * the BackgroundExecutor binding, which is the only constructor argument, and then calls
 * injectMembers(). injectMembers() sets the other five fields from their bindings.
 * getDependencies() sorts the bindings the same way: the executor is needed to construct the
 * object and the rest are needed for member injection.
 */
package com.evmevex.varsity.android.content;

import com.evmevex.varsity.android.folioview.controller.FolioViewUtils;
import com.evmevex.varsity.android.image.BitmapFactory;
import com.evmevex.varsity.android.pdf.PdfManager;
import com.evmevex.varsity.android.utils.FileUtils;
import com.evmevex.varsity.android.utils.concurrent.BackgroundExecutor;
import com.evmevex.varsity.android.utils.concurrent.ThreadUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A {@code Binding<com.evmevex.varsity.android.content.RendererFactory>} implementation which simply
 * satisfies the injection requirements for all {@code @Inject}-annotated members.
 */
public final class RendererFactory$$InjectAdapter 
    extends Binding<RendererFactory>
    implements MembersInjector<RendererFactory>, Provider<RendererFactory>
{
    private Binding<BackgroundExecutor> executorBinding;
    private Binding<PdfManager> pdfManagerBinding;
    private Binding<FolioViewUtils> folioViewUtilsBinding;
    private Binding<BitmapFactory> bitmapFactoryBinding;
    private Binding<ThreadUtils> threadUtilsBinding;
    private Binding<FileUtils> fileUtilsBinding;

    public RendererFactory$$InjectAdapter()
    {
        // The two keys name the binding for providing and for member injection, and true marks it
        // as a singleton, matching RendererFactory's @Singleton.
        super("com.evmevex.varsity.android.content.RendererFactory",
            "members/com.evmevex.varsity.android.content.RendererFactory", true, RendererFactory.class);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void attach(Linker linker)
    {
        // Each binding is looked up by the fully qualified type name, with RendererFactory
        // recorded as the class that requires it.
        executorBinding =
            (Binding<BackgroundExecutor>)linker.requestBinding("com.evmevex.varsity.android.utils.concurrent.BackgroundExecutor", RendererFactory.class);
        pdfManagerBinding =
            (Binding<PdfManager>)linker.requestBinding("com.evmevex.varsity.android.pdf.PdfManager", RendererFactory.class);
        folioViewUtilsBinding =
            (Binding<FolioViewUtils>)linker.requestBinding("com.evmevex.varsity.android.folioview.controller.FolioViewUtils", RendererFactory.class);
        bitmapFactoryBinding =
            (Binding<BitmapFactory>)linker.requestBinding("com.evmevex.varsity.android.image.BitmapFactory", RendererFactory.class);
        threadUtilsBinding =
            (Binding<ThreadUtils>)linker.requestBinding("com.evmevex.varsity.android.utils.concurrent.ThreadUtils", RendererFactory.class);
        fileUtilsBinding = (Binding<FileUtils>)linker.requestBinding("com.evmevex.varsity.android.utils.FileUtils",
            RendererFactory.class);
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings)
    {
        // Only the executor goes into getBindings because get() needs it to construct the object;
        // the rest are used only by injectMembers.
        getBindings.add(executorBinding);
        injectMembersBindings.add(pdfManagerBinding);
        injectMembersBindings.add(folioViewUtilsBinding);
        injectMembersBindings.add(bitmapFactoryBinding);
        injectMembersBindings.add(threadUtilsBinding);
        injectMembersBindings.add(fileUtilsBinding);
    }

    @Override
    public RendererFactory get()
    {
        // The constructor runs before field injection, so the injected fields are still unset
        // while RendererFactory's constructor executes.
        RendererFactory result = new RendererFactory(executorBinding.get());
        injectMembers(result);
        return result;
    }

    @Override
    public void injectMembers(RendererFactory object)
    {
        object._pdfManager = pdfManagerBinding.get();
        object._folioViewUtils = folioViewUtilsBinding.get();
        object._bitmapFactory = bitmapFactoryBinding.get();
        object._threadUtils = threadUtilsBinding.get();
        object._fileUtils = fileUtilsBinding.get();
    }
}
