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
    // The executor is a constructor argument, so the scheduler built in the constructor has it.
    getBindings.add(_backgroundExecutor);
  }

  @Override
  public PdfManager get() {
    return new PdfManager(_backgroundExecutor.get());
  }

  @Override
  public void injectMembers(PdfManager object) {
  }

}
