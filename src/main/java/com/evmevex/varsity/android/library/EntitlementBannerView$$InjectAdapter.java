/*
 * Lets Dagger fill the @Inject WebViewUtils field of an EntitlementBannerView that already exists,
 * which the view's constructor requests through the application graph. attach() must run before
 * injectMembers(), since injectMembers() reads the binding that attach() looked up.
 */
package com.evmevex.varsity.android.library;

import com.evmevex.varsity.android.web.WebViewUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class EntitlementBannerView$$InjectAdapter extends Binding<EntitlementBannerView> implements MembersInjector<EntitlementBannerView> {
  private Binding<WebViewUtils> _webViewUtils;

  public EntitlementBannerView$$InjectAdapter() {
    // The null provide key gives no way to construct the view, and false leaves it non-singleton;
    // only the members key is bound, for injecting into a view.
    super(null, "members/com.evmevex.varsity.android.library.EntitlementBannerView", false, EntitlementBannerView.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    _webViewUtils = (Binding<WebViewUtils>) linker.requestBinding("com.evmevex.varsity.android.web.WebViewUtils", EntitlementBannerView.class);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_webViewUtils);
  }

  @Override
  public void injectMembers(EntitlementBannerView object) {
    object._webViewUtils = _webViewUtils.get();
  }
}
