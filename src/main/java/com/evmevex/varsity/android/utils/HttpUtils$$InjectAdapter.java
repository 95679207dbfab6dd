/*
 * Lets the dependency graph build HttpUtils and fill its connection factory field. attach looks up
 * the HttpUrlConnectionFactory binding by key. get builds the object with the no-argument
 * constructor and passes it to injectMembers, which sets the field from that binding, so attach
 * has to run before get or injectMembers.
 */
package com.evmevex.varsity.android.utils;

import com.evmevex.varsity.android.net.HttpUrlConnectionFactory;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding for {@code javax.inject.Inject()} constructor
 */
public final class HttpUtils$$InjectAdapter extends Binding<HttpUtils> implements MembersInjector<HttpUtils>, Provider<HttpUtils> {
  private Binding<HttpUrlConnectionFactory> _httpFactory;

  public HttpUtils$$InjectAdapter() {
    super("com.evmevex.varsity.android.utils.HttpUtils", "members/com.evmevex.varsity.android.utils.HttpUtils", true, HttpUtils.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    _httpFactory = (Binding<HttpUrlConnectionFactory>) linker.requestBinding("com.evmevex.varsity.android.net.HttpUrlConnectionFactory", HttpUtils.class);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // A members dependency only, since the factory reaches HttpUtils through a field.
    injectMembersBindings.add(_httpFactory);
  }

  @Override
  public HttpUtils get() {
    HttpUtils result = new HttpUtils();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(HttpUtils object) {
    object._httpFactory = _httpFactory.get();
  }

}
