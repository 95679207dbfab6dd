/*
 * Injects the fields of a DpsWebViewGestureListener that already exists; the null provide key
 * means this binding cannot create instances, only fill them in. attach resolves the
 * TrackerService binding and a members binding for OnGestureListener.SimpleOnGestureListener.
 * injectMembers sets the listener's own field, then lets the superclass binding inject whatever
 * that class declares.
 */
package com.evmevex.varsity.android.webview;

import com.evmevex.varsity.android.analytics.TrackerService;
import com.evmevex.varsity.android.folioview.gesture.OnGestureListener;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class DpsWebViewGestureListener$$InjectAdapter extends Binding<DpsWebViewGestureListener> implements MembersInjector<DpsWebViewGestureListener> {
  private Binding<TrackerService> _trackerService;
  private Binding<OnGestureListener.SimpleOnGestureListener> supertype;

  public DpsWebViewGestureListener$$InjectAdapter() {
    super(null, "members/com.evmevex.varsity.android.webview.DpsWebViewGestureListener", false, DpsWebViewGestureListener.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    _trackerService = (Binding<TrackerService>) linker.requestBinding("com.evmevex.varsity.android.analytics.TrackerService", DpsWebViewGestureListener.class);
    // The key uses the members/ prefix and the $ form of the nested class name, so it targets the
    // superclass's injectable fields rather than a provider for it.
    supertype = (Binding<OnGestureListener.SimpleOnGestureListener>) linker.requestBinding("members/com.evmevex.varsity.android.folioview.gesture.OnGestureListener$SimpleOnGestureListener", DpsWebViewGestureListener.class, false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_trackerService);
    injectMembersBindings.add(supertype);
  }

  @Override
  public void injectMembers(DpsWebViewGestureListener object) {
    object._trackerService = _trackerService.get();
    supertype.injectMembers(object);
  }

}
