/*
 * Singleton that holds a task scheduler built over the injected BackgroundExecutor, and hands out
 * one process-wide PdfLibrary that is created on the first call to getPdfLibrary.
 */
package com.evmevex.varsity.android.pdf;

import com.adobe.reader.PdfLibrary;
import com.evmevex.varsity.android.MainApplication;
import com.evmevex.varsity.android.utils.concurrent.BackgroundExecutor;
import com.evmevex.varsity.android.utils.concurrent.PrioritizedTaskScheduler;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class PdfManager {

  @Inject
  public PdfManager(BackgroundExecutor backgroundExecutor) {
    _backgroundExecutor = backgroundExecutor;
    _taskScheduler = new PrioritizedTaskScheduler<>(_backgroundExecutor, 1);
  }

  BackgroundExecutor _backgroundExecutor;

  // Lazily creates the shared PdfLibrary on first access
  private static class PdfLibraryHolder {
    /**
     * JVM class initialisation runs this once, on first access and without extra locking, so
     * MainApplication's context must already be available when getPdfLibrary is first called.
     */
    public static final PdfLibrary instance = new PdfLibrary(MainApplication.getAppContext());
  }

  public PdfLibrary getPdfLibrary() {
    return PdfLibraryHolder.instance;
  }

  PrioritizedTaskScheduler<Integer> _taskScheduler;

}
