/*
 * Lets the dependency graph build FileUtils through its injecting constructor. attach looks up the
 * ExternalIntentHandler binding, and get passes that binding's instance straight into the
 * constructor, so attach must run before get.
 */
package com.evmevex.varsity.android.utils;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding for {@code javax.inject.Inject()} constructor
 */
public final class FileUtils$$InjectAdapter extends Binding<FileUtils> implements Provider<FileUtils> {
  private Binding<ExternalIntentHandler> externalIntentHandler;

  public FileUtils$$InjectAdapter() {
    super("com.evmevex.varsity.android.utils.FileUtils", "members/com.evmevex.varsity.android.utils.FileUtils", true, FileUtils.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    externalIntentHandler = (Binding<ExternalIntentHandler>) linker.requestBinding("com.evmevex.varsity.android.utils.ExternalIntentHandler", FileUtils.class);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Recorded as a get dependency because the handler is a constructor argument; there are no
    // fields to inject afterwards.
    getBindings.add(externalIntentHandler);
  }

  @Override
  public FileUtils get() {
    return new FileUtils(externalIntentHandler.get());
  }

}
