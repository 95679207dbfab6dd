package com.evmevex.varsity.android.jsapi;

import com.evmevex.varsity.android.folioview.model.FolioViewModel;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A Dagger Adapter for ReadingApi.  This class provides us a way to inject Dagger binded
 * services into a context.  You would provide a class that you wish to inject members onto as well
 * as service classes that are properly annotated with @Inject
 *
 * Example injecting a service into ReadingApi:
 * <code>
 *  public class ReadingApi {
 *      @Inject
 *      public ReadingApi(FolioViewModel folioViewModel)
 *  }
 * </code>
 *
 */
public final class ReadingApi$$InjectAdapter extends Binding<ReadingApi> implements MembersInjector<ReadingApi>, Provider<ReadingApi> {
  private Binding<FolioViewModel> folioViewModel;
  private Binding<FolioApiService> supertype;

  public ReadingApi$$InjectAdapter() {
    // Provides ReadingApi by its class name. The true marks it as a singleton, matching
    // @Singleton.
    super("com.evmevex.varsity.android.jsapi.ReadingApi", "members/com.evmevex.varsity.android.jsapi.ReadingApi", true, com.evmevex.varsity.android.jsapi.ReadingApi.class);
  }

  /**
   * Attach our injector to the Dagger linker
   *
   * @param linker adapter linker
   */
  @Override
  public void attach(Linker linker) {
    folioViewModel = (Binding<FolioViewModel>)linker.requestBinding("com.evmevex.varsity.android.folioview.model.FolioViewModel", com.evmevex.varsity.android.jsapi.ReadingApi.class);
    // Requests the member injections of FolioApiService, so fields declared there are filled.
    supertype = (Binding<FolioApiService>)linker.requestBinding("members/com.evmevex.varsity.android.jsapi.FolioApiService", com.evmevex.varsity.android.jsapi.ReadingApi.class, false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // The view model is the constructor argument, so it is a get binding.
    getBindings.add(folioViewModel);
    injectMembersBindings.add(supertype);
  }

  /**
   * Creates a ReadingApi from the bound FolioViewModel and injects its members
   *
   * @return ReadingApi
   */
  @Override
  public ReadingApi get() {
    // The constructor runs first, then the member fields are injected.
    com.evmevex.varsity.android.jsapi.ReadingApi result = new com.evmevex.varsity.android.jsapi.ReadingApi(folioViewModel.get());
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(ReadingApi object) {
    // ReadingApi declares no @Inject fields of its own; all member injection comes from
    // FolioApiService.
    supertype.injectMembers(object);
  }
}
