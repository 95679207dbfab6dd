/*
 * Lets Dagger create PersistenceManager through its no-argument constructor and then fill its two
 * injected fields, the ModelObjectCache and the ApplicationOpenHelper. attach resolves both
 * bindings by key, getDependencies reports them as member-injection dependencies, and get
 * constructs the manager and then injects it.
 */
package com.evmevex.varsity.android.persistence;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A {@code Binding<PersistenceManager>} through which Dagger provides {@code PersistenceManager} instances and
 * injects their members.
 */
public final class PersistenceManager$$InjectAdapter extends Binding<PersistenceManager>
    implements MembersInjector<PersistenceManager>, Provider<PersistenceManager> {
  private Binding<ApplicationOpenHelper> _helper;
  private Binding<ModelObjectCache> _modelObjectCache;

  public PersistenceManager$$InjectAdapter() {
    super("com.evmevex.varsity.android.persistence.PersistenceManager", "members/com.evmevex.varsity.android.persistence.PersistenceManager", true, PersistenceManager.class);
  }

  @Override
  public void attach(Linker linker) {
    _modelObjectCache = (Binding<ModelObjectCache>) linker.requestBinding("com.evmevex.varsity.android.persistence.ModelObjectCache", PersistenceManager.class);
    _helper = (Binding<ApplicationOpenHelper>) linker.requestBinding("com.evmevex.varsity.android.persistence.ApplicationOpenHelper", PersistenceManager.class);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_modelObjectCache);
    injectMembersBindings.add(_helper);
  }

  @Override
  public PersistenceManager get() {
    PersistenceManager result = new PersistenceManager();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(PersistenceManager object) {
    // Both fields must be set before createDao runs, because it reads the helper's connection
    // source and attaches the cache to each new DAO.
    object._modelObjectCache = _modelObjectCache.get();
    object._helper = _helper.get();
  }

}
