/*
 * Builds DpsWebViewClient instances for the Dagger graph and fills in their NetworkUtils field.
 * attach must run before get or injectMembers, since it resolves the NetworkUtils binding that
 * both read.
 */
package com.evmevex.varsity.android.webview;

import com.evmevex.varsity.android.utils.NetworkUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class DpsWebViewClient$$InjectAdapter extends Binding<DpsWebViewClient> implements MembersInjector<DpsWebViewClient>, Provider<DpsWebViewClient> {
  private Binding<NetworkUtils> _networkUtils;

  public DpsWebViewClient$$InjectAdapter() {
    super("com.evmevex.varsity.android.webview.DpsWebViewClient", "members/com.evmevex.varsity.android.webview.DpsWebViewClient", false, DpsWebViewClient.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    _networkUtils = (Binding<NetworkUtils>) linker.requestBinding("com.evmevex.varsity.android.utils.NetworkUtils", DpsWebViewClient.class);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // NetworkUtils is listed only as a members dependency because the class receives it by field
    // injection, not through its constructor.
    injectMembersBindings.add(_networkUtils);
  }

  @Override
  public DpsWebViewClient get() {
    // The new instance's own constructor also injects itself through the application graph, so
    // NetworkUtils is assigned there and again by injectMembers.
    DpsWebViewClient result = new DpsWebViewClient();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(DpsWebViewClient object) {
    object._networkUtils = _networkUtils.get();
  }

}
