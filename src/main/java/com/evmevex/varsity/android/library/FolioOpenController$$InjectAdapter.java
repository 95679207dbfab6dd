/*
 * Builds FolioOpenController instances for Dagger and sets their @Inject SettingsService field.
 * attach() looks up the SettingsService binding, which get() and injectMembers() both read, so
 * attach() has to run first.
 */
package com.evmevex.varsity.android.library;

import com.evmevex.varsity.android.configuration.SettingsService;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class FolioOpenController$$InjectAdapter extends Binding<FolioOpenController> implements Provider<FolioOpenController>, MembersInjector<FolioOpenController> {
  private Binding<SettingsService> _settingsService;

  public FolioOpenController$$InjectAdapter() {
    // Both keys are bound, so the graph can construct the class as well as inject into it; true
    // marks it singleton, matching the class's @Singleton annotation.
    super("com.evmevex.varsity.android.library.FolioOpenController", "members/com.evmevex.varsity.android.library.FolioOpenController", true, FolioOpenController.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    _settingsService = (Binding<SettingsService>) linker.requestBinding("com.evmevex.varsity.android.configuration.SettingsService", FolioOpenController.class);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_settingsService);
  }

  @Override
  public FolioOpenController get() {
    // Uses the empty @Inject constructor and then fills the field, because the dependency is a
    // field rather than a constructor argument.
    FolioOpenController result = new FolioOpenController();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(FolioOpenController object) {
    object._settingsService = _settingsService.get();
  }
}
