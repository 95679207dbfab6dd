package com.evmevex.varsity.android.jsapi;

import com.evmevex.varsity.android.utils.concurrent.ThreadUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A Dagger Adapter for JsApiMediator.  This class provides us a way to inject Dagger binded
 * services into a context.  You would provide a class that you wish to inject members onto as well
 * as service classes that are properly annotated with @Inject
 *
 * Example injecting a service into our JsApiMediator:
 * <code>
 *  public class JsApiMediator {
 *      @Inject
 *      ThreadUtils _threadUtils
 *  }
 * </code>
 *
 */
public final class JsApiMediator$$InjectAdapter extends Binding<JsApiMediator> implements MembersInjector<JsApiMediator> {
  private Binding<ThreadUtils> _threadUtils;

  public JsApiMediator$$InjectAdapter() {
    // The null provide key makes this a members-only binding. Dagger cannot construct a
    // JsApiMediator, only fill the fields of one built with new. The false means it is not a
    // singleton.
    super(null, "members/com.evmevex.varsity.android.jsapi.JsApiMediator", false, com.evmevex.varsity.android.jsapi.JsApiMediator.class);
  }

  /**
   * Attach our injector to the Dagger linker
   *
   * @param linker
   */
  @Override
  public void attach(Linker linker) {
    // Bindings are looked up by fully qualified class name. The requesting class is passed along
    // as the requester of the binding.
    _threadUtils = (Binding<ThreadUtils>)linker.requestBinding("com.evmevex.varsity.android.utils.concurrent.ThreadUtils", com.evmevex.varsity.android.jsapi.JsApiMediator.class);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_threadUtils);
  }

  /**
   * Inject our members into an JsApiMediator instance.  In this case we're just adding our threadUtils
   * field to the context
   *
   * @param object JsApiMediator
   */
  @Override
  public void injectMembers(JsApiMediator object) {
    // The field is package-private, so the adapter assigns it directly.
    object._threadUtils = _threadUtils.get();
  }
}
