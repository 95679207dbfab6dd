/*
 * Dagger binding for Operation that can both build one through the no-argument constructor and
 * fill the three @Inject fields of an existing object. attach resolves the bindings for
 * OperationManager, SignalFactory and BackgroundExecutor, and get and injectMembers read them.
 * Subclass adapters such as LoadPreview's reach injectMembers through the members key to fill
 * these inherited fields.
 */
package com.evmevex.varsity.android.library.operation;

import com.evmevex.varsity.android.signal.SignalFactory;
import com.evmevex.varsity.android.utils.concurrent.BackgroundExecutor;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A per-type helper that Dagger uses to invoke constructors and inject fields.
 *
 * It's been generated from the {@code @Inject}-annotated constructors
 * and fields com.evmevex.varsity.android.library.operation.Operation and
 * associated supertypes.
 */
public final class Operation$$InjectAdapter extends Binding<Operation>
                                                              implements Provider<Operation>,
                                                                         MembersInjector<Operation> {
  private Binding<OperationManager>_operationManager;
  private Binding<SignalFactory>_signalFactory;
  private Binding<BackgroundExecutor>_executor;

  public Operation$$InjectAdapter() {
    // Registered under both a provide key, for callers asking for an Operation, and a members key,
    // for field injection into subclasses.
    super("com.evmevex.varsity.android.library.operation.Operation<T>", "members/com.evmevex.varsity.android.library.operation.Operation", false, Operation.class);
  }

  @Override
  public void attach(Linker linker) {
    _operationManager = (Binding<OperationManager>) linker.requestBinding("com.evmevex.varsity.android.library.operation.OperationManager", Operation.class);
    _signalFactory = (Binding<SignalFactory>) linker.requestBinding("com.evmevex.varsity.android.signal.SignalFactory", Operation.class);
    _executor = (Binding<BackgroundExecutor>) linker.requestBinding("com.evmevex.varsity.android.utils.concurrent.BackgroundExecutor", Operation.class);
  }

  @Override
  public Operation get() {
    // Builds first and then injects, so the fields are set before the object is returned;
    // postConstruct is not called here.
    Operation result = new Operation<>();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(Operation object) {
    object._operationManager = _operationManager.get();
    object._signalFactory = _signalFactory.get();
    object._executor = _executor.get();
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // All three are members-injection dependencies; the constructor takes no arguments, so there
    // are no provision dependencies to report.
    injectMembersBindings.add(_operationManager);
    injectMembersBindings.add(_signalFactory);
    injectMembersBindings.add(_executor);
  }

}
