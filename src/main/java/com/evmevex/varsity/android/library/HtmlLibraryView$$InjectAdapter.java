/*
 * Injects the WebViewUtils field into an HtmlLibraryView that the layout has already inflated,
 * which its constructor hands to the application graph. injectMembers() reads the binding found in
 * attach(), so attach() must be called first.
 */
package com.evmevex.varsity.android.library;

import com.evmevex.varsity.android.web.WebViewUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class HtmlLibraryView$$InjectAdapter extends Binding<HtmlLibraryView> implements MembersInjector<HtmlLibraryView> {
  private Binding<WebViewUtils> _webViewUtils;

  public HtmlLibraryView$$InjectAdapter() {
    super(null, "members/com.evmevex.varsity.android.library.HtmlLibraryView", false, HtmlLibraryView.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    _webViewUtils = (Binding<WebViewUtils>) linker.requestBinding("com.evmevex.varsity.android.web.WebViewUtils", HtmlLibraryView.class);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Filed among the member-injection dependencies, since nothing here constructs the view.
    injectMembersBindings.add(_webViewUtils);
  }

  @Override
  public void injectMembers(HtmlLibraryView object) {
    object._webViewUtils = _webViewUtils.get();
  }
}
