/*
 * Supplies field injection for ReadingApiMediator through Dagger's linker. attach looks up one
 * binding per injected API field, plus the members binding of JsApiMediator. getDependencies
 * reports all of them as member-injection dependencies. injectMembers copies each binding's
 * instance into the matching package-visible field and then lets the JsApiMediator binding inject
 * the inherited members. attach must run before the other two methods, since they read the
 * bindings it stores.
 */
package com.evmevex.varsity.android.jsapi;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A binding for com.evmevex.varsity.android.jsapi.ReadingApiMediator using static
 * injection.
 */
public final class ReadingApiMediator$$InjectAdapter extends Binding<ReadingApiMediator> implements MembersInjector<ReadingApiMediator> {
  private Binding<TransactionApi> _transactionApi;
  private Binding<DialogApi> _dialogApi;
  private Binding<DeviceApi> _deviceApi;
  private Binding<ConfigurationApi> _configurationApi;
  private Binding<AnalyticsApi> _analyticsApi;
  private Binding<ReadingApi> _readingApi;
  private Binding<FolioDataApi> _folioDataApi;
  private Binding<JsApiMediator> supertype;

  public ReadingApiMediator$$InjectAdapter() {
    // The provide key is null and only a members key is given, so this binding can inject an
    // existing ReadingApiMediator but never constructs one.
    super(null, "members/com.evmevex.varsity.android.jsapi.ReadingApiMediator", false, ReadingApiMediator.class);
  }

  @Override public void attach(Linker linker) {
    _transactionApi = (Binding<TransactionApi>) linker.requestBinding("com.evmevex.varsity.android.jsapi.TransactionApi", ReadingApiMediator.class);
    _dialogApi = (Binding<DialogApi>) linker.requestBinding("com.evmevex.varsity.android.jsapi.DialogApi", ReadingApiMediator.class);
    _deviceApi = (Binding<DeviceApi>) linker.requestBinding("com.evmevex.varsity.android.jsapi.DeviceApi", ReadingApiMediator.class);
    _configurationApi = (Binding<ConfigurationApi>) linker.requestBinding("com.evmevex.varsity.android.jsapi.ConfigurationApi", ReadingApiMediator.class);
    _analyticsApi = (Binding<AnalyticsApi>) linker.requestBinding("com.evmevex.varsity.android.jsapi.AnalyticsApi", ReadingApiMediator.class);
    _readingApi = (Binding<ReadingApi>) linker.requestBinding("com.evmevex.varsity.android.jsapi.ReadingApi", ReadingApiMediator.class);
    _folioDataApi = (Binding<FolioDataApi>) linker.requestBinding("com.evmevex.varsity.android.jsapi.FolioDataApi", ReadingApiMediator.class);
    // The parent's members binding is requested with mustHaveInjections set to false, so
    // JsApiMediator is not required to declare injectable members of its own.
    supertype = (Binding<JsApiMediator>) linker.requestBinding("members/com.evmevex.varsity.android.jsapi.JsApiMediator", ReadingApiMediator.class, false, true);
  }

  @Override public void getDependencies(Set<Binding<?>> get, Set<Binding<?>> injectMembersBindings) {
    // Every binding goes into the members set and none into get, because no value here is a
    // constructor argument.
    injectMembersBindings.add(_transactionApi);
    injectMembersBindings.add(_dialogApi);
    injectMembersBindings.add(_deviceApi);
    injectMembersBindings.add(_configurationApi);
    injectMembersBindings.add(_analyticsApi);
    injectMembersBindings.add(_readingApi);
    injectMembersBindings.add(_folioDataApi);
    injectMembersBindings.add(supertype);
  }

  @Override public void injectMembers(ReadingApiMediator object) {
    object._transactionApi = _transactionApi.get();
    object._dialogApi = _dialogApi.get();
    object._deviceApi = _deviceApi.get();
    object._configurationApi = _configurationApi.get();
    object._analyticsApi = _analyticsApi.get();
    object._readingApi = _readingApi.get();
    object._folioDataApi = _folioDataApi.get();
    // The subclass fields are set first, then the parent binding fills JsApiMediator's own
    // injected members on the same object.
    supertype.injectMembers(object);
  }

}
