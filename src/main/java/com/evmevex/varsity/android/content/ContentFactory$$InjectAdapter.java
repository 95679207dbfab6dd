/*
 * Supplies ContentFactory instances to the Dagger object graph by creating the object and then
 * filling its six injected fields. The constructor registers the lookup key and the members key.
 * attach asks the Linker for a binding for each dependency. getDependencies reports those bindings
 * as members-injection dependencies. get builds a ContentFactory and fills it through
 * injectMembers. attach must run before get or injectMembers, because the binding fields stay null
 * until then.
 */
package com.evmevex.varsity.android.content;

import com.evmevex.varsity.android.folioview.controller.FolioViewUtils;
import com.evmevex.varsity.android.folioview.model.FolioViewModel;
import com.evmevex.varsity.android.image.BitmapFactory;
import com.evmevex.varsity.android.pdf.PdfManager;
import com.evmevex.varsity.android.signal.SignalFactory;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A {@code Binding} of {@link ContentFactory}.
 */
public final class ContentFactory$$InjectAdapter extends Binding<ContentFactory> implements MembersInjector<ContentFactory>, Provider<ContentFactory> {
  /**
   * Bindings resolved in attach. injectMembers reads each one to set the ContentFactory field of
   * the same name.
   */
  private Binding<RendererFactory> _rendererFactory;
  private Binding<FolioViewUtils> _folioViewUtils;
  private Binding<BitmapFactory> _bitmapFactory;
  private Binding<PdfManager> _pdfManager;
  private Binding<FolioViewModel> _folioViewModel;
  private Binding<SignalFactory> _signalFactory;

  /**
   * Creates a new binding to {@link ContentFactory}.
   */
  public ContentFactory$$InjectAdapter() {
    // The first key is used when a ContentFactory is requested and the second for members
    // injection. The true flag marks the binding as a singleton, matching the @Singleton
    // annotation on ContentFactory.
    super("com.evmevex.varsity.android.content.ContentFactory", "members/com.evmevex.varsity.android.content.ContentFactory", true, ContentFactory.class);
  }

  /**
   * {@inheritDoc}
   */
  @Override public void attach(Linker linker) {
    // Keys are fully qualified class names, and ContentFactory.class is passed as the requesting
    // class for each lookup.
    _rendererFactory = (Binding<RendererFactory>) linker.requestBinding("com.evmevex.varsity.android.content.RendererFactory", ContentFactory.class);
    _folioViewUtils = (Binding<FolioViewUtils>) linker.requestBinding("com.evmevex.varsity.android.folioview.controller.FolioViewUtils", ContentFactory.class);
    _bitmapFactory = (Binding<BitmapFactory>) linker.requestBinding("com.evmevex.varsity.android.image.BitmapFactory", ContentFactory.class);
    _pdfManager = (Binding<PdfManager>) linker.requestBinding("com.evmevex.varsity.android.pdf.PdfManager", ContentFactory.class);
    _folioViewModel = (Binding<FolioViewModel>) linker.requestBinding("com.evmevex.varsity.android.folioview.model.FolioViewModel", ContentFactory.class);
    _signalFactory = (Binding<SignalFactory>) linker.requestBinding("com.evmevex.varsity.android.signal.SignalFactory", ContentFactory.class);
  }

  /**
   * {@inheritDoc}
   */
  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // All six go into the members-injection set rather than getBindings, because ContentFactory
    // receives them through fields, not constructor arguments.
    injectMembersBindings.add(_rendererFactory);
    injectMembersBindings.add(_folioViewUtils);
    injectMembersBindings.add(_bitmapFactory);
    injectMembersBindings.add(_pdfManager);
    injectMembersBindings.add(_folioViewModel);
    injectMembersBindings.add(_signalFactory);
  }

  /**
   * {@inheritDoc}
   */
  @Override public ContentFactory get() {
    // The constructor takes no arguments, so the object cannot be used until injectMembers has
    // assigned its fields.
    ContentFactory result = new ContentFactory();
    injectMembers(result);
    return result;
  }

  /**
   * {@inheritDoc}
   */
  @Override public void injectMembers(ContentFactory object) {
    // Each get() returns whatever that dependency's binding provides, and fields are assigned in
    // declaration order.
    object._rendererFactory = _rendererFactory.get();
    object._folioViewUtils = _folioViewUtils.get();
    object._bitmapFactory = _bitmapFactory.get();
    object._pdfManager = _pdfManager.get();
    object._folioViewModel = _folioViewModel.get();
    object._signalFactory = _signalFactory.get();
  }

}
