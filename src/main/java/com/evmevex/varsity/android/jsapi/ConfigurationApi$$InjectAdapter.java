/*
 * Dagger binding that builds ConfigurationApi from DeviceUtils and ExternalIntentHandler, passed
 * to the constructor in that order, then fills the fields inherited from JsApiService. attach
 * resolves the three bindings and must run before get or injectMembers. getDependencies reports
 * the two constructor bindings separately from the members-only supertype binding.
 */
package com.evmevex.varsity.android.jsapi;

import com.evmevex.varsity.android.utils.DeviceUtils;
import com.evmevex.varsity.android.utils.ExternalIntentHandler;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class ConfigurationApi$$InjectAdapter extends Binding<ConfigurationApi> implements MembersInjector<ConfigurationApi>, Provider<ConfigurationApi> {
  private Binding<DeviceUtils> deviceUtils;
  private Binding<ExternalIntentHandler> externalIntentHandler;
  private Binding<JsApiService> supertype;

  public ConfigurationApi$$InjectAdapter() {
    // false marks the binding as not a singleton, matching the absence of @Singleton on
    // ConfigurationApi, so it is not kept as one shared instance.
    super("com.evmevex.varsity.android.jsapi.ConfigurationApi", "members/com.evmevex.varsity.android.jsapi.ConfigurationApi", false, ConfigurationApi.class);
  }

  @Override
  public void attach(Linker linker) {
    deviceUtils = (Binding<DeviceUtils>) linker.requestBinding("com.evmevex.varsity.android.utils.DeviceUtils", ConfigurationApi.class);
    externalIntentHandler = (Binding<ExternalIntentHandler>) linker.requestBinding("com.evmevex.varsity.android.utils.ExternalIntentHandler", ConfigurationApi.class);
    // The members/ key requests only field injection for JsApiService, not a way to construct one.
    supertype = (Binding<JsApiService>) linker.requestBinding("members/com.evmevex.varsity.android.jsapi.JsApiService", ConfigurationApi.class, false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    getBindings.add(deviceUtils);
    getBindings.add(externalIntentHandler);
    injectMembersBindings.add(supertype);
  }

  @Override
  public ConfigurationApi get() {
    ConfigurationApi result = new ConfigurationApi(deviceUtils.get(), externalIntentHandler.get());
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(ConfigurationApi object) {
    supertype.injectMembers(object);
  }

}
