/*
 * Supplies WebViewUtils to the Dagger graph by calling its no-argument constructor; the true
 * constructor flag marks the binding singleton-scoped, matching the class's @Singleton annotation.
 */
package com.evmevex.varsity.android.web;

import dagger.internal.Binding;

import javax.inject.Provider;

public final class WebViewUtils$$InjectAdapter extends Binding<WebViewUtils> implements Provider<WebViewUtils> {
  public WebViewUtils$$InjectAdapter() {
    super("com.evmevex.varsity.android.web.WebViewUtils", "members/com.evmevex.varsity.android.web.WebViewUtils", true, WebViewUtils.class);
  }

  @Override
  public WebViewUtils get() {
    return new WebViewUtils();
  }

}
