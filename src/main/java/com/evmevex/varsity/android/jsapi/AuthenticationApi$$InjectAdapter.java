/*
 * Dagger binding that builds the AuthenticationApi singleton from an AuthenticationProvider, then
 * fills the fields it inherits from JsApiService through a members-only binding. attach must run
 * before get or injectMembers, because it is what resolves both bindings.
 */
package com.evmevex.varsity.android.jsapi;

import com.evmevex.varsity.android.auth.AuthenticationProvider;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class AuthenticationApi$$InjectAdapter extends Binding<AuthenticationApi> implements MembersInjector<AuthenticationApi>, Provider<AuthenticationApi> {
  private Binding<AuthenticationProvider> authenticationProvider;
  private Binding<JsApiService> supertype;

  public AuthenticationApi$$InjectAdapter() {
    // The provide key is the plain class name and the members key carries the members/ prefix;
    // true marks the binding as a singleton.
    super("com.evmevex.varsity.android.jsapi.AuthenticationApi", "members/com.evmevex.varsity.android.jsapi.AuthenticationApi", true, AuthenticationApi.class);
  }

  @Override
  public void attach(Linker linker) {
    authenticationProvider = (Binding<AuthenticationProvider>) linker.requestBinding("com.evmevex.varsity.android.auth.AuthenticationProvider", AuthenticationApi.class);
    supertype = (Binding<JsApiService>) linker.requestBinding("members/com.evmevex.varsity.android.jsapi.JsApiService", AuthenticationApi.class, false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    getBindings.add(authenticationProvider);
    // The provider is needed to construct the object and the supertype only to inject it, so they
    // go into separate sets.
    injectMembersBindings.add(supertype);
  }

  @Override
  public AuthenticationApi get() {
    AuthenticationApi result = new AuthenticationApi(authenticationProvider.get());
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(AuthenticationApi object) {
    supertype.injectMembers(object);
  }

}
