/*
 * Lets the dependency graph create MediaUtils; no bindings are requested, so get just calls the
 * constructor, which fetches the audio service on its own.
 */
package com.evmevex.varsity.android.utils;

import dagger.internal.Binding;

import javax.inject.Provider;

/**
 * A binding for {@code javax.inject.Inject()} constructor
 */
public final class MediaUtils$$InjectAdapter extends Binding<MediaUtils> implements Provider<MediaUtils> {
  public MediaUtils$$InjectAdapter() {
    super("com.evmevex.varsity.android.utils.MediaUtils", "members/com.evmevex.varsity.android.utils.MediaUtils", true, MediaUtils.class);
  }

  @Override
  public MediaUtils get() {
    return new MediaUtils();
  }

}
