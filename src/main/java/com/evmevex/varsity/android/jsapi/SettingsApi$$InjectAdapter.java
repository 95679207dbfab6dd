/*
 * Builds and injects SettingsApi for Dagger. attach resolves the PreferencesService and
 * TrackerService bindings and the JsApiService members binding. get constructs a SettingsApi from
 * the two services and then runs injectMembers, which hands the object to the JsApiService binding
 * for its inherited fields. Both services are constructor arguments, so they are reported in the
 * get set, while the parent binding is reported only for member injection.
 */
package com.evmevex.varsity.android.jsapi;

import com.evmevex.varsity.android.analytics.TrackerService;
import com.evmevex.varsity.android.utils.PreferencesService;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding for com.evmevex.varsity.android.jsapi.SettingsApi using static injection.
 */
public final class SettingsApi$$InjectAdapter extends Binding<SettingsApi> implements MembersInjector<SettingsApi>, Provider<SettingsApi> {
  private Binding<PreferencesService> preferenceService;
  private Binding<TrackerService> trackerService;
  private Binding<JsApiService> supertype;

  public SettingsApi$$InjectAdapter() {
    super("com.evmevex.varsity.android.jsapi.SettingsApi", "members/com.evmevex.varsity.android.jsapi.SettingsApi", false, SettingsApi.class);
  }

  @Override public void attach(Linker linker) {
    preferenceService = (Binding<PreferencesService>) linker.requestBinding("com.evmevex.varsity.android.utils.PreferencesService", SettingsApi.class);
    trackerService = (Binding<TrackerService>) linker.requestBinding("com.evmevex.varsity.android.analytics.TrackerService", SettingsApi.class);
    supertype = (Binding<JsApiService>) linker.requestBinding("members/com.evmevex.varsity.android.jsapi.JsApiService", SettingsApi.class, false, true);
  }

  @Override public void getDependencies(Set<Binding<?>> get, Set<Binding<?>> injectMembersBindings) {
    get.add(preferenceService);
    get.add(trackerService);
    injectMembersBindings.add(supertype);
  }

  @Override public SettingsApi get() {
    SettingsApi result = new SettingsApi(preferenceService.get(), trackerService.get());
    // Injection runs only after construction, so the inherited JsApiService members are not yet
    // set while the SettingsApi constructor body runs.
    injectMembers(result);
    return result;
  }

  @Override public void injectMembers(SettingsApi object) {
    supertype.injectMembers(object);
  }

}
