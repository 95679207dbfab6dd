/*
 * Lets the dependency graph create JsonUtils; it requests no other bindings, so get simply calls
 * the no-argument constructor and there is nothing to attach or inject.
 */
package com.evmevex.varsity.android.utils;

import dagger.internal.Binding;

import javax.inject.Provider;

/**
 * A binding for {@code javax.inject.Inject()} constructor
 */
public final class JsonUtils$$InjectAdapter extends Binding<JsonUtils> implements Provider<JsonUtils> {
  public JsonUtils$$InjectAdapter() {
    super("com.evmevex.varsity.android.utils.JsonUtils", "members/com.evmevex.varsity.android.utils.JsonUtils", true, JsonUtils.class);
  }

  @Override
  public JsonUtils get() {
    return new JsonUtils();
  }

}
