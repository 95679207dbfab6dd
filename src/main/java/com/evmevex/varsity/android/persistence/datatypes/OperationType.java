/*
 * Lets ORMLite persist a field typed as Operation by storing only the operation's id in a string
 * column. On read, the stored id is tried against each operation DAO in turn until one returns a
 * row. On write, only Persistable operations contribute an id. A single shared instance is exposed
 * through getSingleton.
 */
package com.evmevex.varsity.android.persistence.datatypes;

import com.j256.ormlite.field.FieldType;
import com.j256.ormlite.field.SqlType;
import com.j256.ormlite.field.types.BaseDataType;
import com.j256.ormlite.misc.SqlExceptionUtil;
import com.j256.ormlite.support.DatabaseResults;
import com.evmevex.varsity.android.library.operation.FolioArchive;
import com.evmevex.varsity.android.library.operation.FolioDownload;
import com.evmevex.varsity.android.library.operation.FolioUpdate;
import com.evmevex.varsity.android.library.operation.Operation;
import com.evmevex.varsity.android.library.operation.SectionDownload;
import com.evmevex.varsity.android.library.operation.SectionUpdate;
import com.evmevex.varsity.android.persistence.Persistable;

import java.lang.reflect.Field;
import java.sql.SQLException;

/**
 * Stores an Operation reference as its id string and resolves it by searching the five operation
 * tables.
 */
public class OperationType extends BaseDataType {

    private static final OperationType _singleton = new OperationType();

    private static final String[] _associatedClassNames = new String[] { "com.evmevex.varsity.android.utils.operation.Operation" };

    private OperationType() {
        super(SqlType.STRING, new Class<?>[0]);
    }

    protected OperationType(SqlType sqlType, Class<?>[] classes) {
        super(sqlType, classes);
    }

    public static OperationType getSingleton() {
        return _singleton;
    }

    @Override
    public String[] getAssociatedClassNames() {
        return _associatedClassNames;
    }

    @Override
    public Object sqlArgToJava(FieldType fieldType, Object sqlArg, int columnPos) throws SQLException {
        String id = (String) sqlArg;
        // Tables are searched in the order SectionDownload, SectionUpdate, FolioDownload,
        // FolioUpdate, FolioArchive; the first match wins if ids repeat across tables.
        Operation operation = SectionDownload.getDao().queryForId(id);
        // Each fallback lookup runs only when every earlier table returned null, so an id that
        // matches nothing costs five queries.
        if (operation == null) {
            operation = SectionUpdate.getDao().queryForId(id);
        }
        if (operation == null) {
            operation = FolioDownload.getDao().queryForId(id);
        }
        if (operation == null) {
            operation = FolioUpdate.getDao().queryForId(id);
        }
        if (operation == null) {
            operation = FolioArchive.getDao().queryForId(id);
        }

        // Not found in any operation table: null is returned without an error.
        return operation;
    }

    @Override
    public Object javaToSqlArg(FieldType fieldType, Object javaObject) throws SQLException {
        try {
            Operation operation = (Operation) javaObject;

            // An operation that is not Persistable, or a null value, is stored as NULL, so reading
            // it back later yields null. A non-Operation argument fails the cast and is rethrown
            // as SQLException.
            return (operation instanceof Persistable) ? operation.getId() : null;

        } catch (Exception e) {
            throw SqlExceptionUtil.create("Could not serialize Operation: " + javaObject, e);
        }
    }

    @Override
    public Object parseDefaultString(FieldType fieldType, String defaultStr) throws SQLException {
        throw new SQLException("Default values for Operation types are not supported");
    }

    @Override
    public Object resultToSqlArg(FieldType fieldType, DatabaseResults results, int columnPos) throws SQLException {
        // Passes the raw string column to sqlArgToJava as the id to resolve.
        return results.getString(columnPos);
    }

    @Override
    public boolean isValidForField(Field field) {
        // Accepts fields whose declared type is Operation or a subtype.
        return Operation.class.isAssignableFrom(field.getType());
    }

    @Override
    public boolean isComparable() {
        // Returns false: unlike FolioPartType, this type reports that its values are not
        // comparable.
        return false;
    }

    @Override
    public boolean isAppropriateId() {
        // Returns false, so an Operation field is not accepted as an id column.
        return false;
    }

    @Override
    public Class<?> getPrimaryClass() {
        return Operation.class;
    }

}
