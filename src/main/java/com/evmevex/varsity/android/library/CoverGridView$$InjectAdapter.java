/*
 * Field-injects CoverGridView for Dagger. attach looks up bindings for DeviceUtils,
 * SettingsService, LibraryModel and AssetUtils. getDependencies lists all four as member-injection
 * dependencies, and injectMembers assigns each bound instance to the view's matching field. The
 * provide key is null, so this binding injects a view built elsewhere, as CoverGridView's
 * constructors do through the application graph.
 */
package com.evmevex.varsity.android.library;

import com.evmevex.varsity.android.configuration.SettingsService;
import com.evmevex.varsity.android.library.model.LibraryModel;
import com.evmevex.varsity.android.utils.AssetUtils;
import com.evmevex.varsity.android.utils.DeviceUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A binding for com.evmevex.varsity.android.library.CoverGridView using static injection.
 */
public final class CoverGridView$$InjectAdapter extends Binding<CoverGridView> implements MembersInjector<CoverGridView> {
  private Binding<DeviceUtils> _deviceUtils;
  private Binding<SettingsService> _settingsService;
  private Binding<LibraryModel> _libraryModel;
  private Binding<AssetUtils> _assetUtils;

  public CoverGridView$$InjectAdapter() {
    super(null, "members/com.evmevex.varsity.android.library.CoverGridView", false, CoverGridView.class);
  }

  @Override public void attach(Linker linker) {
    _deviceUtils = (Binding<DeviceUtils>) linker.requestBinding("com.evmevex.varsity.android.utils.DeviceUtils", CoverGridView.class);
    _settingsService = (Binding<SettingsService>) linker.requestBinding("com.evmevex.varsity.android.configuration.SettingsService", CoverGridView.class);
    _libraryModel = (Binding<LibraryModel>) linker.requestBinding("com.evmevex.varsity.android.library.model.LibraryModel", CoverGridView.class);
    _assetUtils = (Binding<AssetUtils>) linker.requestBinding("com.evmevex.varsity.android.utils.AssetUtils", CoverGridView.class);
  }

  @Override public void getDependencies(Set<Binding<?>> get, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_deviceUtils);
    injectMembersBindings.add(_settingsService);
    injectMembersBindings.add(_libraryModel);
    injectMembersBindings.add(_assetUtils);
  }

  /**
   * No supertype binding is requested, so only these four fields are set.
   */
  @Override public void injectMembers(CoverGridView object) {
    object._deviceUtils = _deviceUtils.get();
    object._settingsService = _settingsService.get();
    object._libraryModel = _libraryModel.get();
    object._assetUtils = _assetUtils.get();
  }

}
