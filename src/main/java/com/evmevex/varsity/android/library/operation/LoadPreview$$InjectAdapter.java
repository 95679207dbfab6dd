/*
 * Fills the four @Inject fields of a LoadPreview, then passes the same object to the members
 * binding of Operation so the inherited fields are filled too. attach must run first, since it
 * resolves every binding that injectMembers later reads with get(). getDependencies reports all
 * five bindings as members-injection dependencies and none as provision dependencies, because this
 * adapter never constructs a LoadPreview.
 */
package com.evmevex.varsity.android.library.operation;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.evmevex.varsity.android.distribution.DistributionService;
import com.evmevex.varsity.android.folioview.controller.FolioViewUtils;
import com.evmevex.varsity.android.library.model.LibraryModel;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A per-type helper that Dagger uses to inject fields.
 *
 * It's been generated from the {@code @Inject}-annotated
 * fields com.evmevex.varsity.android.library.operation.LoadPreview and
 * associated supertypes.
 */
public final class LoadPreview$$InjectAdapter extends Binding<LoadPreview>
                                                              implements MembersInjector<LoadPreview> {
  private Binding<Operation>supertype;
  private Binding<ImageLoader>_imageloader;
  private Binding<DistributionService>_distributionService;
  private Binding<LibraryModel>_libraryModel;
  private Binding<FolioViewUtils>_folioViewUtils;

  public LoadPreview$$InjectAdapter() {
    // The null provide key means the adapter offers no way to create a LoadPreview, only to inject
    // an existing one; the members key is the name other adapters use to find it.
    super(null, "members/com.evmevex.varsity.android.library.operation.LoadPreview", false, LoadPreview.class);
  }

  @Override
  public void attach(Linker linker) {
    _imageloader = (Binding<ImageLoader>) linker.requestBinding("com.nostra13.universalimageloader.core.ImageLoader", LoadPreview.class);
    _distributionService = (Binding<DistributionService>) linker.requestBinding("com.evmevex.varsity.android.distribution.DistributionService", LoadPreview.class);
    _libraryModel = (Binding<LibraryModel>) linker.requestBinding("com.evmevex.varsity.android.library.model.LibraryModel", LoadPreview.class);
    _folioViewUtils = (Binding<FolioViewUtils>) linker.requestBinding("com.evmevex.varsity.android.folioview.controller.FolioViewUtils", LoadPreview.class);
    // The members/ prefix selects Operation's field injector rather than a provider, so the same
    // object is injected instead of a new Operation being built.
    supertype = (Binding<Operation>) linker.requestBinding("members/com.evmevex.varsity.android.library.operation.Operation", LoadPreview.class, false, true);
  }

  @Override
  public void injectMembers(LoadPreview object) {
    object._imageloader = _imageloader.get();
    object._distributionService = _distributionService.get();
    object._libraryModel = _libraryModel.get();
    object._folioViewUtils = _folioViewUtils.get();
    // Runs last, so the Operation fields are filled after the four declared here.
    supertype.injectMembers(object);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_imageloader);
    injectMembersBindings.add(_distributionService);
    injectMembersBindings.add(_libraryModel);
    injectMembersBindings.add(_folioViewUtils);
    injectMembersBindings.add(supertype);
  }

}
