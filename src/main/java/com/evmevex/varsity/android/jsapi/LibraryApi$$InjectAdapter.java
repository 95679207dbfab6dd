package com.evmevex.varsity.android.jsapi;

import com.evmevex.varsity.android.library.model.LibraryModel;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A Dagger Adapter for LibraryApi.  This class provides us a way to inject Dagger binded
 * services into a context.  You would provide a class that you wish to inject members onto as well
 * as service classes that are properly annotated with @Inject
 *
 * Example injecting a service into LibraryApi:
 * <code>
 *  public class LibraryApi {
 *      @Inject
 *      LibraryApi(LibraryModel libraryModel)
 *  }
 * </code>
 *
 */
public final class LibraryApi$$InjectAdapter extends Binding<LibraryApi> implements MembersInjector<LibraryApi>, Provider<LibraryApi> {
  private Binding<LibraryModel> libraryModel;
  private Binding<FolioApiService> supertype;

  public LibraryApi$$InjectAdapter() {
    // Provides LibraryApi by its class name. The true marks it as a singleton, matching
    // @Singleton.
    super("com.evmevex.varsity.android.jsapi.LibraryApi", "members/com.evmevex.varsity.android.jsapi.LibraryApi", true, com.evmevex.varsity.android.jsapi.LibraryApi.class);
  }

  /**
   * Attach our injector to the Dagger linker
   *
   * @param linker adapter linker
   */
  @Override
  public void attach(Linker linker) {
    libraryModel = (Binding<LibraryModel>)linker.requestBinding("com.evmevex.varsity.android.library.model.LibraryModel", com.evmevex.varsity.android.jsapi.LibraryApi.class);
    // Requests the member injections of FolioApiService, so @Inject fields declared there are
    // filled as well.
    supertype = (Binding<FolioApiService>)linker.requestBinding("members/com.evmevex.varsity.android.jsapi.FolioApiService", com.evmevex.varsity.android.jsapi.LibraryApi.class, false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // The model is a constructor argument, so it is a get binding. The supertype only injects
    // fields.
    getBindings.add(libraryModel);
    injectMembersBindings.add(supertype);
  }

  /**
   * Creates a LibraryApi from the bound LibraryModel and injects its members
   *
   * @return LibraryApi
   */
  @Override
  public LibraryApi get() {
    // The constructor runs first, then the member fields are injected.
    com.evmevex.varsity.android.jsapi.LibraryApi result = new com.evmevex.varsity.android.jsapi.LibraryApi(libraryModel.get());
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(LibraryApi object) {
    // LibraryApi declares no @Inject fields of its own; all member injection comes from
    // FolioApiService.
    supertype.injectMembers(object);
  }
}
