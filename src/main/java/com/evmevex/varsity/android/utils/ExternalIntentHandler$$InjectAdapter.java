/*
 * Lets the dependency graph build ExternalIntentHandler and fill its tracker field. attach first
 * looks up the TrackerService binding by its key, and both get and injectMembers rely on that
 * lookup having happened. get creates the object with its no-argument constructor, then sets the
 * field from the looked-up binding.
 */
package com.evmevex.varsity.android.utils;

import com.evmevex.varsity.android.analytics.TrackerService;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class ExternalIntentHandler$$InjectAdapter extends Binding<ExternalIntentHandler> implements MembersInjector<ExternalIntentHandler>, Provider<ExternalIntentHandler> {
  private Binding<TrackerService> _trackerService;

  public ExternalIntentHandler$$InjectAdapter() {
    super("com.evmevex.varsity.android.utils.ExternalIntentHandler", "members/com.evmevex.varsity.android.utils.ExternalIntentHandler", true, ExternalIntentHandler.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    _trackerService = (Binding<TrackerService>) linker.requestBinding("com.evmevex.varsity.android.analytics.TrackerService", ExternalIntentHandler.class);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Listed as a members-injection dependency rather than a constructor one, because the tracker
    // reaches the object through a field.
    injectMembersBindings.add(_trackerService);
  }

  @Override
  public ExternalIntentHandler get() {
    ExternalIntentHandler result = new ExternalIntentHandler();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(ExternalIntentHandler object) {
    object._trackerService = _trackerService.get();
  }

}
