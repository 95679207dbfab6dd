/*
 * Dagger binding that creates and injects HtmlLibraryFragment. The linker first calls attach,
 * which looks up bindings for the three injected services by their type keys. getDependencies then
 * reports them as members-injection dependencies, and get or injectMembers copy each binding's
 * value into the fragment's package-private fields. attach must run before get or injectMembers;
 * until then the binding fields are null.
 */
package com.evmevex.varsity.android;

import com.evmevex.varsity.android.analytics.TrackerServiceUtils;
import com.evmevex.varsity.android.configuration.SettingsService;
import com.evmevex.varsity.android.utils.PreferencesService;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A per-type factory for HtmlLibraryFragment instances.
 */
public final class HtmlLibraryFragment$$InjectAdapter extends Binding<HtmlLibraryFragment> implements MembersInjector<HtmlLibraryFragment>, Provider<HtmlLibraryFragment> {
  private Binding<PreferencesService> _preferencesService;
  private Binding<SettingsService> _settingsService;
  private Binding<TrackerServiceUtils> _trackerServiceUtils;

  public HtmlLibraryFragment$$InjectAdapter() {
    // The provide key is the class name and the members key carries the members/ prefix; false
    // marks this binding as not a singleton.
    super("com.evmevex.varsity.android.HtmlLibraryFragment", "members/com.evmevex.varsity.android.HtmlLibraryFragment", false, HtmlLibraryFragment.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @Override
  public void attach(Linker linker) {
    // Each key is the field's fully qualified type name; passing HtmlLibraryFragment.class as the
    // requester lets the linker report a missing binding against this class.
    _preferencesService = (Binding<PreferencesService>) linker.requestBinding("com.evmevex.varsity.android.utils.PreferencesService", HtmlLibraryFragment.class);
    _settingsService = (Binding<SettingsService>) linker.requestBinding("com.evmevex.varsity.android.configuration.SettingsService", HtmlLibraryFragment.class);
    _trackerServiceUtils = (Binding<TrackerServiceUtils>) linker.requestBinding("com.evmevex.varsity.android.analytics.TrackerServiceUtils", HtmlLibraryFragment.class);
  }

  /**
   * Used internally retrieve a set of direct injection dependencies.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // All three go into the members-injection set and none into getBindings, because the fragment
    // is built with its no-argument constructor and only fields are injected.
    injectMembersBindings.add(_preferencesService);
    injectMembersBindings.add(_settingsService);
    injectMembersBindings.add(_trackerServiceUtils);
  }

  @Override
  public HtmlLibraryFragment get() {
    HtmlLibraryFragment result = new HtmlLibraryFragment();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(HtmlLibraryFragment object) {
    // Each get() asks the linked binding for a value; whether it is shared or fresh depends on
    // that binding's own scope.
    object._preferencesService = _preferencesService.get();
    object._settingsService = _settingsService.get();
    object._trackerServiceUtils = _trackerServiceUtils.get();
  }

}
