/*
 * Injects ARApp's static DeviceUtils and BitmapPool fields through Dagger: attach looks up each
 * binding by its type key, and inject later copies each instance into ARApp, so attach must run
 * first.
 */
package com.adobe.reader;

import com.evmevex.varsity.android.image.BitmapPool;
import com.evmevex.varsity.android.utils.DeviceUtils;

import dagger.internal.Binding;
import dagger.internal.Linker;
import dagger.internal.StaticInjection;

public final class ARApp$$StaticInjection extends StaticInjection {
  private Binding<DeviceUtils> _deviceUtils;
  private Binding<BitmapPool> _bitmapPool;

  @Override
  public void attach(Linker linker) {
    _deviceUtils = (Binding<DeviceUtils>) linker.requestBinding("com.evmevex.varsity.android.utils.DeviceUtils", ARApp.class);
    _bitmapPool = (Binding<BitmapPool>) linker.requestBinding("com.evmevex.varsity.android.image.BitmapPool", ARApp.class);
  }

  @Override
  public void inject() {
    // Must run before ARApp.init, which wraps _bitmapPool in a new ARBitmapPool.
    ARApp._deviceUtils = _deviceUtils.get();
    ARApp._bitmapPool = _bitmapPool.get();
  }
}
