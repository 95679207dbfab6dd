/*
 * Dagger binding that builds the AnalyticsApi singleton. attach resolves a TrackerService binding
 * and a members-only binding for JsApiService, and getDependencies reports both. get then
 * constructs the object through the injecting constructor and fills its inherited fields. attach
 * must run before get or injectMembers, since both bindings are null until then.
 */
package com.evmevex.varsity.android.jsapi;

import com.evmevex.varsity.android.analytics.TrackerService;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class AnalyticsApi$$InjectAdapter extends Binding<AnalyticsApi> implements MembersInjector<AnalyticsApi>, Provider<AnalyticsApi> {
  private Binding<TrackerService> trackerService;
  private Binding<JsApiService> supertype;

  public AnalyticsApi$$InjectAdapter() {
    // true marks the binding as a singleton, matching the @Singleton annotation on AnalyticsApi.
    super("com.evmevex.varsity.android.jsapi.AnalyticsApi", "members/com.evmevex.varsity.android.jsapi.AnalyticsApi", true, AnalyticsApi.class);
  }

  @Override
  public void attach(Linker linker) {
    trackerService = (Binding<TrackerService>) linker.requestBinding("com.evmevex.varsity.android.analytics.TrackerService", AnalyticsApi.class);
    supertype = (Binding<JsApiService>) linker.requestBinding("members/com.evmevex.varsity.android.jsapi.JsApiService", AnalyticsApi.class, false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    getBindings.add(trackerService);
    injectMembersBindings.add(supertype);
  }

  @Override
  public AnalyticsApi get() {
    AnalyticsApi result = new AnalyticsApi(trackerService.get());
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(AnalyticsApi object) {
    // AnalyticsApi declares no injected fields of its own, so only the JsApiService fields are
    // filled here.
    supertype.injectMembers(object);
  }

}
