/*
 * Supplies NativeLibraryFragment instances and fills their injected fields for a Dagger 1 object
 * graph. attach resolves one Binding per dependency through the Linker, getDependencies reports
 * all sixteen of them as members-injection dependencies, and injectMembers copies each resolved
 * value into the matching fragment field. get builds a fragment with its no-argument constructor
 * and then runs injectMembers. attach must therefore run before get or injectMembers, because the
 * binding fields stay null until then.
 */
package com.evmevex.varsity.android;

import com.evmevex.varsity.android.analytics.TrackerServiceUtils;
import com.evmevex.varsity.android.auth.AuthenticationProvider;
import com.evmevex.varsity.android.configuration.SettingsService;
import com.evmevex.varsity.android.image.BitmapFactory;
import com.evmevex.varsity.android.library.PreviewCachingStrategyFactory;
import com.evmevex.varsity.android.library.model.LibraryModel;
import com.evmevex.varsity.android.library.model.LibraryViewModel;
import com.evmevex.varsity.android.library.preview.FolioPreviewProvider;
import com.evmevex.varsity.android.purchasing.PurchasingServiceFactory;
import com.evmevex.varsity.android.utils.AlertUtils;
import com.evmevex.varsity.android.utils.DeviceUtils;
import com.evmevex.varsity.android.utils.ExternalIntentHandler;
import com.evmevex.varsity.android.utils.NetworkUtils;
import com.evmevex.varsity.android.utils.PreferencesService;
import com.evmevex.varsity.android.utils.concurrent.BackgroundExecutor;
import com.evmevex.varsity.android.utils.concurrent.ThreadUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A {@code Binding<NativeLibraryFragment>} which is also a {@code MembersInjector<NativeLibraryFragment>}
 * that Dagger uses to inject dependencies into fragments.
 */
public final class NativeLibraryFragment$$InjectAdapter extends Binding<NativeLibraryFragment> implements Provider<NativeLibraryFragment>, MembersInjector<NativeLibraryFragment>
{
   /**
    * One resolved Binding per injected field of the fragment; each stays null until attach runs,
    * and getDependencies and injectMembers both read it.
    */
   private Binding<PreviewCachingStrategyFactory> _cachingStrategyFactory;
   private Binding<LibraryModel> _libraryModel;
   private Binding<LibraryViewModel> _libraryViewModel;
   private Binding<ExternalIntentHandler> _externalIntentHandler;
   private Binding<DeviceUtils> _deviceUtils;
   private Binding<SettingsService> _settingsService;
   private Binding<PurchasingServiceFactory> _purchasingServiceFactory;
   private Binding<FolioPreviewProvider> _previewProvider;
   private Binding<AuthenticationProvider> _authenticationProvider;
   private Binding<BackgroundExecutor> _executor;
   private Binding<NetworkUtils> _networkUtils;
   private Binding<BitmapFactory> _bitmapFactory;
   private Binding<ThreadUtils> _threadUtils;
   private Binding<PreferencesService> _preferencesService;
   private Binding<TrackerServiceUtils> _trackerServiceUtils;
   private Binding<AlertUtils> _alertUtils;  

   public NativeLibraryFragment$$InjectAdapter()
   {
      // The first key lets the graph provide whole fragments and the "members/" key lets it inject
      // into fragments created elsewhere. false marks the binding as not a singleton, so each get
      // builds a new fragment. The class is passed as the object that requires these bindings.
      super("com.evmevex.varsity.android.NativeLibraryFragment",
            "members/com.evmevex.varsity.android.NativeLibraryFragment", false,
            NativeLibraryFragment.class);
   }

   @Override
   public void attach(Linker linker)
   {
      // Each key is the plain fully qualified class name of the dependency, with no qualifier, so
      // the graph must hold an unqualified binding for every one of these types. The cast is
      // unchecked because requestBinding returns a wildcard Binding.
      _cachingStrategyFactory = (Binding<PreviewCachingStrategyFactory>)linker.requestBinding("com.evmevex.varsity.android.library.PreviewCachingStrategyFactory", NativeLibraryFragment.class);
      _libraryModel = (Binding<LibraryModel>)linker.requestBinding("com.evmevex.varsity.android.library.model.LibraryModel", NativeLibraryFragment.class);
      _libraryViewModel = (Binding<LibraryViewModel>)linker.requestBinding("com.evmevex.varsity.android.library.model.LibraryViewModel", NativeLibraryFragment.class);
      _externalIntentHandler = (Binding<ExternalIntentHandler>)linker.requestBinding("com.evmevex.varsity.android.utils.ExternalIntentHandler", NativeLibraryFragment.class);
      _deviceUtils = (Binding<DeviceUtils>)linker.requestBinding("com.evmevex.varsity.android.utils.DeviceUtils", NativeLibraryFragment.class);
      _settingsService = (Binding<SettingsService>)linker.requestBinding("com.evmevex.varsity.android.configuration.SettingsService", NativeLibraryFragment.class);
      _purchasingServiceFactory = (Binding<PurchasingServiceFactory>)linker.requestBinding("com.evmevex.varsity.android.purchasing.PurchasingServiceFactory", NativeLibraryFragment.class);
      _previewProvider = (Binding<FolioPreviewProvider>)linker.requestBinding("com.evmevex.varsity.android.library.preview.FolioPreviewProvider", NativeLibraryFragment.class);
      _authenticationProvider = (Binding<AuthenticationProvider>)linker.requestBinding("com.evmevex.varsity.android.auth.AuthenticationProvider", NativeLibraryFragment.class);
      _executor = (Binding<BackgroundExecutor>)linker.requestBinding("com.evmevex.varsity.android.utils.concurrent.BackgroundExecutor", NativeLibraryFragment.class);
      _networkUtils = (Binding<NetworkUtils>)linker.requestBinding("com.evmevex.varsity.android.utils.NetworkUtils", NativeLibraryFragment.class);
      _bitmapFactory = (Binding<BitmapFactory>)linker.requestBinding("com.evmevex.varsity.android.image.BitmapFactory", NativeLibraryFragment.class);
      _threadUtils = (Binding<ThreadUtils>)linker.requestBinding("com.evmevex.varsity.android.utils.concurrent.ThreadUtils", NativeLibraryFragment.class);
      _preferencesService = (Binding<PreferencesService>)linker.requestBinding("com.evmevex.varsity.android.utils.PreferencesService", NativeLibraryFragment.class);
      _trackerServiceUtils = (Binding<TrackerServiceUtils>)linker.requestBinding("com.evmevex.varsity.android.analytics.TrackerServiceUtils", NativeLibraryFragment.class);
      _alertUtils = (Binding<AlertUtils>)linker.requestBinding("com.evmevex.varsity.android.utils.AlertUtils", NativeLibraryFragment.class);
   }

   @Override
   public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>>  injectMembersBindings)
   {
      // All sixteen go into the members-injection set and none into getBindings. The fragment is
      // built with its no-argument constructor, so only field injection depends on them.
      injectMembersBindings.add(_cachingStrategyFactory);
      injectMembersBindings.add(_libraryModel);
      injectMembersBindings.add(_libraryViewModel);
      injectMembersBindings.add(_externalIntentHandler);
      injectMembersBindings.add(_deviceUtils);
      injectMembersBindings.add(_settingsService);
      injectMembersBindings.add(_purchasingServiceFactory);
      injectMembersBindings.add(_previewProvider);
      injectMembersBindings.add(_authenticationProvider);
      injectMembersBindings.add(_executor);
      injectMembersBindings.add(_networkUtils);
      injectMembersBindings.add(_bitmapFactory);
      injectMembersBindings.add(_threadUtils);
      injectMembersBindings.add(_preferencesService);
      injectMembersBindings.add(_trackerServiceUtils);
      injectMembersBindings.add(_alertUtils);
   }

   @Override
   public NativeLibraryFragment get()
   {
      // The constructor runs first, then injectMembers overwrites every injected field, so the
      // returned fragment holds the values resolved through this adapter.
      NativeLibraryFragment object = new NativeLibraryFragment();
      injectMembers(object);
      return object;
   }

   @Override
   public void injectMembers(NativeLibraryFragment object)
   {
      // Direct assignment works because the fragment's injected fields are package-private and
      // this class is in the same package. Whether a value is shared or newly built depends on how
      // the graph declares that type, not on this method.
      object._cachingStrategyFactory = _cachingStrategyFactory.get();
      object._libraryModel = _libraryModel.get();
      object._libraryViewModel = _libraryViewModel.get();
      object._externalIntentHandler = _externalIntentHandler.get();
      object._deviceUtils = _deviceUtils.get();
      object._settingsService = _settingsService.get();
      object._purchasingServiceFactory = _purchasingServiceFactory.get();
      object._previewProvider = _previewProvider.get();
      object._authenticationProvider = _authenticationProvider.get();
      object._executor = _executor.get();
      object._networkUtils = _networkUtils.get();
      object._bitmapFactory = _bitmapFactory.get();
      object._threadUtils = _threadUtils.get();
      object._preferencesService = _preferencesService.get();
      object._trackerServiceUtils = _trackerServiceUtils.get();
      object._alertUtils = _alertUtils.get();
   }  
}
