/*
 * Fills the seven injected service fields of a GetFolioInfo with objects resolved through a
 * Linker, then passes the same object to the Operation members binding so that the fields it
 * inherits are filled too. attach must run before injectMembers, because every binding field stays
 * null until attach resolves it. getDependencies reports all eight bindings as members-injection
 * dependencies.
 */
package com.evmevex.varsity.android.library.operation;

import com.evmevex.varsity.android.configuration.SettingsService;
import com.evmevex.varsity.android.distribution.DistributionService;
import com.evmevex.varsity.android.entitlement.EntitlementService;
import com.evmevex.varsity.android.model.FolioFactory;
import com.evmevex.varsity.android.persistence.PersistenceManager;
import com.evmevex.varsity.android.purchasing.PurchasingServiceFactory;
import com.evmevex.varsity.android.utils.RenditionUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A binding representing an object's inject fields. The
 * type to be injected is {@link com.evmevex.varsity.android.library.operation.GetFolioInfo}.
 */
public final class GetFolioInfo$$InjectAdapter extends Binding<GetFolioInfo> implements MembersInjector<GetFolioInfo> {
  /**
   * Each of these bindings is resolved in attach and read in injectMembers; until attach runs they
   * are null.
   */
  private Binding<PersistenceManager> _persistenceManager;
  private Binding<PurchasingServiceFactory> _purchasingServiceFactory;
  private Binding<EntitlementService> _entitlementService;
  private Binding<RenditionUtils> _renditionUtils;
  private Binding<DistributionService> _distributionService;
  private Binding<FolioFactory> _folioFactory;
  private Binding<SettingsService> _settingsService;
  /**
   * Binding for the injectable members declared on Operation, applied after this class's own
   * fields.
   */
  private Binding<Operation> supertype;

  public GetFolioInfo$$InjectAdapter() {
    // A null provide key means this binding only injects members into an existing object and never
    // constructs one; false marks it as not a singleton.
    super(null, "members/com.evmevex.varsity.android.library.operation.GetFolioInfo", false, com.evmevex.varsity.android.library.operation.GetFolioInfo.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    // Keys are the fully qualified type names, and GetFolioInfo.class is recorded as the class
    // that requires each binding.
    _persistenceManager = (Binding<PersistenceManager>) linker.requestBinding("com.evmevex.varsity.android.persistence.PersistenceManager", com.evmevex.varsity.android.library.operation.GetFolioInfo.class);
    _purchasingServiceFactory = (Binding<PurchasingServiceFactory>) linker.requestBinding("com.evmevex.varsity.android.purchasing.PurchasingServiceFactory", com.evmevex.varsity.android.library.operation.GetFolioInfo.class);
    _entitlementService = (Binding<EntitlementService>) linker.requestBinding("com.evmevex.varsity.android.entitlement.EntitlementService", com.evmevex.varsity.android.library.operation.GetFolioInfo.class);
    _renditionUtils = (Binding<RenditionUtils>) linker.requestBinding("com.evmevex.varsity.android.utils.RenditionUtils", com.evmevex.varsity.android.library.operation.GetFolioInfo.class);
    _distributionService = (Binding<DistributionService>) linker.requestBinding("com.evmevex.varsity.android.distribution.DistributionService", com.evmevex.varsity.android.library.operation.GetFolioInfo.class);
    _folioFactory = (Binding<FolioFactory>) linker.requestBinding("com.evmevex.varsity.android.model.FolioFactory", com.evmevex.varsity.android.library.operation.GetFolioInfo.class);
    _settingsService = (Binding<SettingsService>) linker.requestBinding("com.evmevex.varsity.android.configuration.SettingsService", com.evmevex.varsity.android.library.operation.GetFolioInfo.class);
    // The "members/" key asks for Operation's field injector rather than an Operation instance;
    // the extra false and true flags let that class have no injectable members of its own.
    supertype = (Binding<Operation>) linker.requestBinding("members/com.evmevex.varsity.android.library.operation.Operation", com.evmevex.varsity.android.library.operation.GetFolioInfo.class, false, true);
  }

  /**
   * Returns the binding's dependencies.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Every binding goes into injectMembersBindings and none into getBindings, because this
    // binding only fills fields and has no provider side.
    injectMembersBindings.add(_persistenceManager);
    injectMembersBindings.add(_purchasingServiceFactory);
    injectMembersBindings.add(_entitlementService);
    injectMembersBindings.add(_renditionUtils);
    injectMembersBindings.add(_distributionService);
    injectMembersBindings.add(_folioFactory);
    injectMembersBindings.add(_settingsService);
    injectMembersBindings.add(supertype);
  }

  /**
   * Injects any {@code @Inject} annotated fields in the given instance,
   * recursively.
   */
  @Override
  public void injectMembers(com.evmevex.varsity.android.library.operation.GetFolioInfo object) {
    // get() is called again on every injection, so whether two GetFolioInfo objects share a
    // service depends on how that service is bound.
    object._persistenceManager = _persistenceManager.get();
    object._purchasingServiceFactory = _purchasingServiceFactory.get();
    object._entitlementService = _entitlementService.get();
    object._renditionUtils = _renditionUtils.get();
    object._distributionService = _distributionService.get();
    object._folioFactory = _folioFactory.get();
    object._settingsService = _settingsService.get();
    // Runs after the seven assignments above, so Operation's injected fields are set last.
    supertype.injectMembers(object);
  }

}
