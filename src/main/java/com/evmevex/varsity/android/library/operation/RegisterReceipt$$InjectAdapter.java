/*
 * Dagger members injector for RegisterReceipt. It sets _entitlementService and then delegates to
 * the Operation members binding, so fields declared on the superclass are injected as well. The
 * null provide key and false singleton flag mean this binding cannot construct RegisterReceipt.
 * Instances come from OperationFactory, which passes them to the graph's inject. Both bindings are
 * listed as members-injection dependencies.
 */
package com.evmevex.varsity.android.library.operation;

import com.evmevex.varsity.android.entitlement.EntitlementService;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A binding for {@link RegisterReceipt}
 */
public final class RegisterReceipt$$InjectAdapter extends Binding<RegisterReceipt> implements MembersInjector<RegisterReceipt> {
    private Binding<EntitlementService> _entitlementService;
    private Binding<Operation> supertype;

    public RegisterReceipt$$InjectAdapter() {
        super(null, "members/com.evmevex.varsity.android.library.operation.RegisterReceipt", false, RegisterReceipt.class);
    }

    @Override public void attach(Linker linker) {
        _entitlementService = (Binding<EntitlementService>) linker.requestBinding("com.evmevex.varsity.android.entitlement.EntitlementService", RegisterReceipt.class);
        supertype = (Binding<Operation>) linker.requestBinding("members/com.evmevex.varsity.android.library.operation.Operation", RegisterReceipt.class, false, true);
    }

    @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        injectMembersBindings.add(_entitlementService);
        injectMembersBindings.add(supertype);
    }

    @Override public void injectMembers(RegisterReceipt object) {
        object._entitlementService = _entitlementService.get();
        supertype.injectMembers(object);
    }
}
