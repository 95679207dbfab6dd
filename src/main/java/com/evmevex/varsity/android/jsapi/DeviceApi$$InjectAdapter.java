/*
 * Dagger binding that builds the DeviceApi singleton from DeviceUtils, NetworkUtils and
 * PurchasingServiceFactory, then fills the fields DeviceApi inherits from JsApiService. attach
 * resolves all four bindings and must run before get or injectMembers, since every field here is
 * null until then. getDependencies reports the three constructor bindings in getBindings and the
 * supertype in injectMembersBindings.
 */
package com.evmevex.varsity.android.jsapi;

import com.evmevex.varsity.android.purchasing.PurchasingServiceFactory;
import com.evmevex.varsity.android.utils.DeviceUtils;
import com.evmevex.varsity.android.utils.NetworkUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class DeviceApi$$InjectAdapter extends Binding<DeviceApi> implements MembersInjector<DeviceApi>, Provider<DeviceApi> {
  private Binding<DeviceUtils> deviceUtils;
  private Binding<NetworkUtils> networkUtils;
  private Binding<PurchasingServiceFactory> purchasingServiceFactory;
  private Binding<JsApiService> supertype;

  public DeviceApi$$InjectAdapter() {
    // true marks the binding as a singleton, matching @Singleton on DeviceApi.
    super("com.evmevex.varsity.android.jsapi.DeviceApi", "members/com.evmevex.varsity.android.jsapi.DeviceApi", true, DeviceApi.class);
  }

  @Override
  public void attach(Linker linker) {
    deviceUtils = (Binding<DeviceUtils>) linker.requestBinding("com.evmevex.varsity.android.utils.DeviceUtils", DeviceApi.class);
    networkUtils = (Binding<NetworkUtils>) linker.requestBinding("com.evmevex.varsity.android.utils.NetworkUtils", DeviceApi.class);
    purchasingServiceFactory = (Binding<PurchasingServiceFactory>) linker.requestBinding("com.evmevex.varsity.android.purchasing.PurchasingServiceFactory", DeviceApi.class);
    supertype = (Binding<JsApiService>) linker.requestBinding("members/com.evmevex.varsity.android.jsapi.JsApiService", DeviceApi.class, false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    getBindings.add(deviceUtils);
    getBindings.add(networkUtils);
    getBindings.add(purchasingServiceFactory);
    injectMembersBindings.add(supertype);
  }

  @Override
  public DeviceApi get() {
    // Arguments follow the constructor's order: device utils, network utils, purchasing factory.
    DeviceApi result = new DeviceApi(deviceUtils.get(), networkUtils.get(), purchasingServiceFactory.get());
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(DeviceApi object) {
    // Only inherited fields need injecting, because all of DeviceApi's own dependencies arrive
    // through the constructor.
    supertype.injectMembers(object);
  }

}
