/*
 * Lets Dagger build ModelObjectCache through its no-argument constructor, then inject the
 * application ObjectGraph field and the members of the ReferenceObjectCache superclass. attach
 * looks up both bindings. getDependencies lists both only as member-injection dependencies,
 * because construction needs nothing. get constructs the cache and then injects it.
 */
package com.evmevex.varsity.android.persistence;

import com.j256.ormlite.dao.ReferenceObjectCache;

import dagger.MembersInjector;
import dagger.ObjectGraph;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A {@code Binding<ModelObjectCache>} through which Dagger provides {@code ModelObjectCache} instances and
 * injects their members.
 */
public final class ModelObjectCache$$InjectAdapter extends Binding<ModelObjectCache>
    implements MembersInjector<ModelObjectCache>, Provider<ModelObjectCache> {
  private Binding<ObjectGraph> applicationGraph;
  private Binding<ReferenceObjectCache> supertype;

  public ModelObjectCache$$InjectAdapter() {
    super("com.evmevex.varsity.android.persistence.ModelObjectCache", "members/com.evmevex.varsity.android.persistence.ModelObjectCache", true, ModelObjectCache.class);
  }

  @Override
  public void attach(Linker linker) {
    applicationGraph = (Binding<ObjectGraph>) linker.requestBinding("dagger.ObjectGraph", ModelObjectCache.class);
    supertype = (Binding<ReferenceObjectCache>) linker.requestBinding("members/com.j256.ormlite.dao.ReferenceObjectCache", ModelObjectCache.class, false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(applicationGraph);
    injectMembersBindings.add(supertype);
  }

  @Override
  public ModelObjectCache get() {
    ModelObjectCache result = new ModelObjectCache();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(ModelObjectCache object) {
    // ModelObjectCache.put uses this graph to inject newly cached PostConstruct objects, so it
    // must be set before the cache stores any such object.
    object.applicationGraph = applicationGraph.get();
    supertype.injectMembers(object);
  }

}
