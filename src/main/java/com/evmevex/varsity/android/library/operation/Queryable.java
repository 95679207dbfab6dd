/*
 * Looks up one T by string id; PersistenceUtils treats null as not found.
 */
package com.evmevex.varsity.android.library.operation;

import java.sql.SQLException;

public interface Queryable<T> {
    public T queryForId(String id) throws SQLException;
}
