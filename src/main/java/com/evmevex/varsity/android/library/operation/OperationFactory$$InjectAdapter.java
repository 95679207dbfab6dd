/*
 * Dagger binding that both provides OperationFactory and injects its _applicationGraph field.
 * attach resolves the ObjectGraph binding by its key, and it has to run before get or
 * injectMembers, because both dereference that binding. The graph is reported as a
 * members-injection dependency, not a get dependency, because the factory receives it through a
 * field after construction. get builds the factory with its no-argument constructor and then calls
 * injectMembers, so the factory it returns already holds the graph.
 */
package com.evmevex.varsity.android.library.operation;

import dagger.MembersInjector;
import dagger.ObjectGraph;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding for {@link OperationFactory}
 */
public final class OperationFactory$$InjectAdapter extends Binding<OperationFactory> implements MembersInjector<OperationFactory>, Provider<OperationFactory> {
    private Binding<ObjectGraph> _applicationGraph;

    public OperationFactory$$InjectAdapter() {
        super("com.evmevex.varsity.android.library.operation.OperationFactory", "members/com.evmevex.varsity.android.library.operation.OperationFactory", true, OperationFactory.class);
    }

    @SuppressWarnings("unchecked")
    @Override public void attach(Linker linker) {
        _applicationGraph = (Binding<ObjectGraph>) linker.requestBinding("dagger.ObjectGraph", OperationFactory.class);
    }

    @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        injectMembersBindings.add(_applicationGraph);
    }

    @Override public OperationFactory get() {
        OperationFactory result = new OperationFactory();
        injectMembers(result);
        return result;
    }

    @Override public void injectMembers(OperationFactory object) {
        object._applicationGraph = _applicationGraph.get();
    }
}
