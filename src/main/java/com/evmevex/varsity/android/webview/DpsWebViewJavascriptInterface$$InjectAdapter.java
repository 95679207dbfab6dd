/*
 * Injects the NavigationController and ExternalIntentHandler fields of an existing
 * DpsWebViewJavascriptInterface. Because the provide key is null, the graph never constructs the
 * class; the class's constructor requests injection itself. attach resolves both bindings and must
 * come before injectMembers, which reads them.
 */
package com.evmevex.varsity.android.webview;

import com.evmevex.varsity.android.folioview.controller.NavigationController;
import com.evmevex.varsity.android.utils.ExternalIntentHandler;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class DpsWebViewJavascriptInterface$$InjectAdapter extends Binding<DpsWebViewJavascriptInterface> implements MembersInjector<DpsWebViewJavascriptInterface> {
  private Binding<NavigationController> _navigationController;
  private Binding<ExternalIntentHandler> _externalIntentHandler;

  public DpsWebViewJavascriptInterface$$InjectAdapter() {
    super(null, "members/com.evmevex.varsity.android.webview.DpsWebViewJavascriptInterface", false, DpsWebViewJavascriptInterface.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    _navigationController = (Binding<NavigationController>) linker.requestBinding("com.evmevex.varsity.android.folioview.controller.NavigationController", DpsWebViewJavascriptInterface.class);
    _externalIntentHandler = (Binding<ExternalIntentHandler>) linker.requestBinding("com.evmevex.varsity.android.utils.ExternalIntentHandler", DpsWebViewJavascriptInterface.class);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Both are reported as members dependencies so the graph can check they are bound before any
    // injection.
    injectMembersBindings.add(_navigationController);
    injectMembersBindings.add(_externalIntentHandler);
  }

  @Override
  public void injectMembers(DpsWebViewJavascriptInterface object) {
    // Each get() call returns whatever the bound provider yields, so instance sharing follows the
    // scope of those bindings.
    object._navigationController = _navigationController.get();
    object._externalIntentHandler = _externalIntentHandler.get();
  }

}
