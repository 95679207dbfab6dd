/*
 * Fills the static persistence manager of FolioArchive: attach looks up its binding, and inject
 * copies the current value into the class-wide field that FolioArchive.getDao reads when it first
 * builds its DAO.
 */
package com.evmevex.varsity.android.library.operation;

import com.evmevex.varsity.android.persistence.PersistenceManager;

import dagger.internal.Binding;
import dagger.internal.Linker;
import dagger.internal.StaticInjection;

/**
 * A static-inject binding for com.evmevex.varsity.android.library.operation.FolioArchive.
 */
public final class FolioArchive$$StaticInjection extends StaticInjection {
  private Binding<PersistenceManager> _persistenceManager;

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    _persistenceManager = (Binding<PersistenceManager>)linker.requestBinding("com.evmevex.varsity.android.persistence.PersistenceManager", FolioArchive.class);
  }

  @Override
  public void inject() {
    // The field is static, so one value is shared by every FolioArchive and a later inject
    // replaces it for all of them.
    FolioArchive._persistenceManager = _persistenceManager.get();
  }
}
