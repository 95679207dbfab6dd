package com.evmevex.varsity.android.pdf;

import com.evmevex.varsity.android.utils.concurrent.BackgroundExecutor;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A {@code Binding<PdfManager>} through which Dagger provides {@code PdfManager} instances and
 * injects their members.
 */
public final class PdfManager$$InjectAdapter extends Binding<PdfManager>
    implements MembersInjector<PdfManager>, Provider<PdfManager> {
  private Binding<BackgroundExecutor> _backgroundExecutor;

  public PdfManager$$InjectAdapter() {
    super("com.evmevex.varsity.android.pdf.PdfManager", "members/com.evmevex.varsity.android.pdf.PdfManager", true, PdfManager.class);
  }

  @Override
  public void attach(Linker linker) {
    // Resolves the executor binding once, during linking, before any get or injectMembers call.
    _backgroundExecutor = (Binding<BackgroundExecutor>) linker.requestBinding("com.evmevex.varsity.android.utils.concurrent.BackgroundExecutor", PdfManager.class);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // The executor is a field, not a constructor argument, so it is listed with the members
    // bindings.
    injectMembersBindings.add(_backgroundExecutor);
  }

  @Override
  public PdfManager get() {
    PdfManager result = new PdfManager();
    // The constructor runs first, so _backgroundExecutor is still null inside it and in field
    // initializers.
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(PdfManager object) {
    // Assigns whatever instance the executor binding provides.
    object._backgroundExecutor = _backgroundExecutor.get();
  }

}
