package com.evmevex.varsity.android.persistence;

/**
 * The base interface for classes that can be persisted using the {@link PersistenceManager}.
 */
public interface Persistable {

}
