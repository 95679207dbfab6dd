/*
 * Lets the dependency graph build FolioDescriptorUtils and fill its library model field. attach
 * looks up the LibraryModel binding by key. get makes the object with the no-argument constructor
 * and then calls injectMembers, which copies that binding's instance into the package-visible
 * field, so attach must run before either.
 */
package com.evmevex.varsity.android.utils;

import com.evmevex.varsity.android.library.model.LibraryModel;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding for {@code javax.inject.Inject()} constructor
 */
public final class FolioDescriptorUtils$$InjectAdapter extends Binding<FolioDescriptorUtils> implements MembersInjector<FolioDescriptorUtils>, Provider<FolioDescriptorUtils> {
  private Binding<LibraryModel> _libraryModel;

  public FolioDescriptorUtils$$InjectAdapter() {
    super("com.evmevex.varsity.android.utils.FolioDescriptorUtils", "members/com.evmevex.varsity.android.utils.FolioDescriptorUtils", true, FolioDescriptorUtils.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    _libraryModel = (Binding<LibraryModel>) linker.requestBinding("com.evmevex.varsity.android.library.model.LibraryModel", FolioDescriptorUtils.class);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Only a members dependency, because the constructor takes no arguments and the model arrives
    // through the field.
    injectMembersBindings.add(_libraryModel);
  }

  @Override
  public FolioDescriptorUtils get() {
    FolioDescriptorUtils result = new FolioDescriptorUtils();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(FolioDescriptorUtils object) {
    object._libraryModel = _libraryModel.get();
  }

}
