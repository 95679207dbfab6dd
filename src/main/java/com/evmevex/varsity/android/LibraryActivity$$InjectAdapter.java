/*
 * Dagger binding that constructs LibraryActivity and fills its eight injected service fields. It
 * then delegates to the members binding of PurchasingActivity so the superclass's injected fields
 * are filled on the same object. attach resolves every binding from the linker, and
 * getDependencies reports all of them, the supertype included, as members-injection dependencies.
 * injectMembers copies each binding's value into the activity. get and injectMembers dereference
 * the fields that attach assigns, so attach must run first.
 */
package com.evmevex.varsity.android;

import com.evmevex.varsity.android.auth.AuthProgressDialogFactory;
import com.evmevex.varsity.android.auth.AuthenticationHandlerFactory;
import com.evmevex.varsity.android.configuration.SettingsService;
import com.evmevex.varsity.android.library.model.LibraryModel;
import com.evmevex.varsity.android.purchasing.PurchasingActivity;
import com.evmevex.varsity.android.utils.AssetUtils;
import com.evmevex.varsity.android.utils.DeviceUtils;
import com.evmevex.varsity.android.utils.ExternalIntentHandler;
import com.evmevex.varsity.android.utils.NetworkUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A per-type factory for LibraryActivity instances.
 */
public final class LibraryActivity$$InjectAdapter extends Binding<LibraryActivity> implements MembersInjector<LibraryActivity>, Provider<LibraryActivity> {
  private Binding<DeviceUtils> _deviceUtils;
  private Binding<LibraryModel> _libraryModel;
  private Binding<ExternalIntentHandler> _externalIntentHandler;
  private Binding<AuthenticationHandlerFactory> _authenticationHandlerFactory;
  private Binding<AuthProgressDialogFactory> _authProgressDialogFactory;
  private Binding<NetworkUtils> _networkUtils;
  private Binding<SettingsService> _settingsService;
  private Binding<AssetUtils> _assetUtils;
  /**
   * Binding for the superclass's members, not a provider: it injects PurchasingActivity fields
   * into an existing object rather than creating one.
   */
  private Binding<PurchasingActivity> supertype;

  public LibraryActivity$$InjectAdapter() {
    // Not a singleton binding, so each get call builds a new activity.
    super("com.evmevex.varsity.android.LibraryActivity", "members/com.evmevex.varsity.android.LibraryActivity", false, LibraryActivity.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @Override
  public void attach(Linker linker) {
    // Each key is the fully qualified type name of the matching field; the requester argument lets
    // the linker name LibraryActivity when a binding cannot be found.
    _deviceUtils = (Binding<DeviceUtils>) linker.requestBinding("com.evmevex.varsity.android.utils.DeviceUtils", LibraryActivity.class);
    _libraryModel = (Binding<LibraryModel>) linker.requestBinding("com.evmevex.varsity.android.library.model.LibraryModel", LibraryActivity.class);
    _externalIntentHandler = (Binding<ExternalIntentHandler>) linker.requestBinding("com.evmevex.varsity.android.utils.ExternalIntentHandler", LibraryActivity.class);
    _authenticationHandlerFactory = (Binding<AuthenticationHandlerFactory>) linker.requestBinding("com.evmevex.varsity.android.auth.AuthenticationHandlerFactory", LibraryActivity.class);
    _authProgressDialogFactory = (Binding<AuthProgressDialogFactory>) linker.requestBinding("com.evmevex.varsity.android.auth.AuthProgressDialogFactory", LibraryActivity.class);
    _networkUtils = (Binding<NetworkUtils>) linker.requestBinding("com.evmevex.varsity.android.utils.NetworkUtils", LibraryActivity.class);
    _settingsService = (Binding<SettingsService>) linker.requestBinding("com.evmevex.varsity.android.configuration.SettingsService", LibraryActivity.class);
    _assetUtils = (Binding<AssetUtils>) linker.requestBinding("com.evmevex.varsity.android.utils.AssetUtils", LibraryActivity.class);
    // The members/ prefix asks for a members injector rather than a provider. The two extra flags
    // tell the linker how strictly to treat this superclass binding; false means
    // PurchasingActivity is not required to have injectable members.
    supertype = (Binding<PurchasingActivity>) linker.requestBinding("members/com.evmevex.varsity.android.purchasing.PurchasingActivity", LibraryActivity.class, false, true);
  }

  /**
   * Used internally retrieve a set of direct injection dependencies.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Nine entries, the eight service bindings plus the supertype, so the superclass's
    // dependencies are validated along with this class's own.
    injectMembersBindings.add(_deviceUtils);
    injectMembersBindings.add(_libraryModel);
    injectMembersBindings.add(_externalIntentHandler);
    injectMembersBindings.add(_authenticationHandlerFactory);
    injectMembersBindings.add(_authProgressDialogFactory);
    injectMembersBindings.add(_networkUtils);
    injectMembersBindings.add(_settingsService);
    injectMembersBindings.add(_assetUtils);
    injectMembersBindings.add(supertype);
  }

  @Override
  public LibraryActivity get() {
    LibraryActivity result = new LibraryActivity();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(LibraryActivity object) {
    object._deviceUtils = _deviceUtils.get();
    object._libraryModel = _libraryModel.get();
    object._externalIntentHandler = _externalIntentHandler.get();
    object._authenticationHandlerFactory = _authenticationHandlerFactory.get();
    object._authProgressDialogFactory = _authProgressDialogFactory.get();
    object._networkUtils = _networkUtils.get();
    object._settingsService = _settingsService.get();
    object._assetUtils = _assetUtils.get();
    // Injects the fields declared in PurchasingActivity, which the assignments above do not cover.
    supertype.injectMembers(object);
  }

}
