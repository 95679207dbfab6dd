/*
 * Builds and fills FolioArchive objects for the Dagger object graph. attach must run first: it
 * looks up one binding per injected field, plus one for the members of the Operation superclass,
 * and getDependencies reports all seven so the linker can resolve them. get creates a new
 * FolioArchive on every call and passes it to injectMembers. injectMembers copies each binding's
 * current value into the matching field, then lets the superclass binding fill the inherited
 * fields.
 */
package com.evmevex.varsity.android.library.operation;

import com.evmevex.varsity.android.auth.AuthenticationProvider;
import com.evmevex.varsity.android.configuration.SettingsService;
import com.evmevex.varsity.android.library.model.LibraryModel;
import com.evmevex.varsity.android.utils.FileUtils;
import com.evmevex.varsity.android.utils.concurrent.BackgroundExecutor;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding for com.evmevex.varsity.android.library.operation.FolioArchive members.
 */
public final class FolioArchive$$InjectAdapter extends Binding<FolioArchive> implements MembersInjector<FolioArchive>, Provider<FolioArchive> {
  /**
   * Each binding stays null until attach runs, so calling get or injectMembers earlier fails on
   * the first dereference.
   */
  private Binding<FileUtils> _fileUtils;
  private Binding<SettingsService> _settingsService;
  private Binding<AuthenticationProvider> _authenticationProvider;
  private Binding<LibraryModel> _libraryModel;
  private Binding<BackgroundExecutor> _executor;
  private Binding<DownloadManager> _downloadManager;
  private Binding<Operation> supertype;

  public FolioArchive$$InjectAdapter() {
    // The first key serves requests for a whole FolioArchive and the members key serves field-only
    // injection; NOT_SINGLETON matches get building a fresh object each time.
    super("com.evmevex.varsity.android.library.operation.FolioArchive", "members/com.evmevex.varsity.android.library.operation.FolioArchive", NOT_SINGLETON, FolioArchive.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    _fileUtils = (Binding<FileUtils>)linker.requestBinding("com.evmevex.varsity.android.utils.FileUtils", FolioArchive.class);
    _settingsService = (Binding<SettingsService>)linker.requestBinding("com.evmevex.varsity.android.configuration.SettingsService", FolioArchive.class);
    _authenticationProvider = (Binding<AuthenticationProvider>)linker.requestBinding("com.evmevex.varsity.android.auth.AuthenticationProvider", FolioArchive.class);
    _libraryModel = (Binding<LibraryModel>)linker.requestBinding("com.evmevex.varsity.android.library.model.LibraryModel", FolioArchive.class);
    _executor = (Binding<BackgroundExecutor>)linker.requestBinding("com.evmevex.varsity.android.utils.concurrent.BackgroundExecutor", FolioArchive.class);
    _downloadManager = (Binding<DownloadManager>)linker.requestBinding("com.evmevex.varsity.android.library.operation.DownloadManager", FolioArchive.class);
    // The superclass is requested by its members key, so only the injected fields of Operation are
    // filled onto this object and no separate Operation is built.
    supertype = (Binding<Operation>)linker.requestBinding("members/com.evmevex.varsity.android.library.operation.Operation", FolioArchive.class, false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Every binding goes into the members set and none into the get set, because the no-argument
    // constructor needs nothing; only field injection does.
    injectMembersBindings.add(_fileUtils);
    injectMembersBindings.add(_settingsService);
    injectMembersBindings.add(_authenticationProvider);
    injectMembersBindings.add(_libraryModel);
    injectMembersBindings.add(_executor);
    injectMembersBindings.add(_downloadManager);
    injectMembersBindings.add(supertype);
  }

  @Override
  public FolioArchive get() {
    FolioArchive result = new FolioArchive();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(FolioArchive object) {
    object._fileUtils = _fileUtils.get();
    object._settingsService = _settingsService.get();
    object._authenticationProvider = _authenticationProvider.get();
    object._libraryModel = _libraryModel.get();
    object._executor = _executor.get();
    object._downloadManager = _downloadManager.get();
    // Runs after the six own fields are set and fills the fields FolioArchive inherits from
    // Operation.
    supertype.injectMembers(object);
  }

}
