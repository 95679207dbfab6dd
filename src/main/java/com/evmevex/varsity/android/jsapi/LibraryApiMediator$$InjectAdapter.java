package com.evmevex.varsity.android.jsapi;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A Dagger Adapter for LibraryApiMediator.  This class provides us a way to inject Dagger binded
 * services into a context.  You would provide a class that you wish to inject members onto as well
 * as service classes that are properly annotated with @Inject
 *
 * Example injecting a service into our LibraryApiMediator:
 * <code>
 *  public class LibraryApiMediator extends JsApiMediator {
 *      @Inject
 *      LibraryApi _libraryApi
 *  }
 * </code>
 *
 */
public final class LibraryApiMediator$$InjectAdapter extends Binding<LibraryApiMediator> implements MembersInjector<LibraryApiMediator> {
  private Binding<AuthenticationApi> _authenticationApi;
  private Binding<LibraryApi> _libraryApi;
  private Binding<TransactionApi> _transactionApi;
  private Binding<DialogApi> _dialogApi;
  private Binding<DeviceApi> _deviceApi;
  private Binding<SettingsApi> _settingsApi;
  private Binding<ConfigurationApi> _configurationApi;
  private Binding<AnalyticsApi> _analyticsApi;
  private Binding<JsApiMediator> supertype;

  public LibraryApiMediator$$InjectAdapter() {
    // Members-only and not a singleton. Mediators are built with new, passing a WebView, and only
    // their fields are filled.
    super(null, "members/com.evmevex.varsity.android.jsapi.LibraryApiMediator", false, com.evmevex.varsity.android.jsapi.LibraryApiMediator.class);
  }

  /**
   * Attach our injector to the Dagger linker
   *
   * @param linker
   */
  @Override
  public void attach(Linker linker) {
    _authenticationApi = (Binding<AuthenticationApi>)linker.requestBinding("com.evmevex.varsity.android.jsapi.AuthenticationApi", com.evmevex.varsity.android.jsapi.LibraryApiMediator.class);
    _libraryApi = (Binding<LibraryApi>)linker.requestBinding("com.evmevex.varsity.android.jsapi.LibraryApi", com.evmevex.varsity.android.jsapi.LibraryApiMediator.class);
    _transactionApi = (Binding<TransactionApi>)linker.requestBinding("com.evmevex.varsity.android.jsapi.TransactionApi", com.evmevex.varsity.android.jsapi.LibraryApiMediator.class);
    _dialogApi = (Binding<DialogApi>)linker.requestBinding("com.evmevex.varsity.android.jsapi.DialogApi", com.evmevex.varsity.android.jsapi.LibraryApiMediator.class);
    _deviceApi = (Binding<DeviceApi>)linker.requestBinding("com.evmevex.varsity.android.jsapi.DeviceApi", com.evmevex.varsity.android.jsapi.LibraryApiMediator.class);
    _settingsApi = (Binding<SettingsApi>)linker.requestBinding("com.evmevex.varsity.android.jsapi.SettingsApi", com.evmevex.varsity.android.jsapi.LibraryApiMediator.class);
    _configurationApi = (Binding<ConfigurationApi>)linker.requestBinding("com.evmevex.varsity.android.jsapi.ConfigurationApi", com.evmevex.varsity.android.jsapi.LibraryApiMediator.class);
    _analyticsApi = (Binding<AnalyticsApi>)linker.requestBinding("com.evmevex.varsity.android.jsapi.AnalyticsApi", com.evmevex.varsity.android.jsapi.LibraryApiMediator.class);
    // Members binding of the base class, which supplies _threadUtils.
    supertype = (Binding<JsApiMediator>)linker.requestBinding("members/com.evmevex.varsity.android.jsapi.JsApiMediator", com.evmevex.varsity.android.jsapi.LibraryApiMediator.class, false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Every service is an injected field, so all of them are members dependencies, not constructor
    // arguments.
    injectMembersBindings.add(_authenticationApi);
    injectMembersBindings.add(_libraryApi);
    injectMembersBindings.add(_transactionApi);
    injectMembersBindings.add(_dialogApi);
    injectMembersBindings.add(_deviceApi);
    injectMembersBindings.add(_settingsApi);
    injectMembersBindings.add(_configurationApi);
    injectMembersBindings.add(_analyticsApi);
    injectMembersBindings.add(supertype);
  }

  /**
   * Inject our members into a LibraryApiMediator instance: the service fields first,
   * then the JsApiMediator members
   *
   * @param object LibraryApiMediator
   */
  @Override
  public void injectMembers(LibraryApiMediator object) {
    // Singleton services such as LibraryApi yield the same instance to every mediator.
    object._authenticationApi = _authenticationApi.get();
    object._libraryApi = _libraryApi.get();
    object._transactionApi = _transactionApi.get();
    object._dialogApi = _dialogApi.get();
    object._deviceApi = _deviceApi.get();
    object._settingsApi = _settingsApi.get();
    object._configurationApi = _configurationApi.get();
    object._analyticsApi = _analyticsApi.get();
    // The base class fields are filled last. All fields are set before the JsApiMediator
    // constructor returns.
    supertype.injectMembers(object);
  }
}
