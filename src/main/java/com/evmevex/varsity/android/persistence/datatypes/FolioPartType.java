/*
 * Maps a FolioPart field to a string column for ORMLite. Writing stores the part's local storage
 * id. Reading takes the id back and loads the part from the Article table, then from the
 * OtherFolioPart table. A single shared instance is exposed through getSingleton.
 */
package com.evmevex.varsity.android.persistence.datatypes;

import com.j256.ormlite.field.FieldType;
import com.j256.ormlite.field.SqlType;
import com.j256.ormlite.field.types.BaseDataType;
import com.j256.ormlite.misc.SqlExceptionUtil;
import com.j256.ormlite.support.DatabaseResults;
import com.evmevex.varsity.android.model.Article;
import com.evmevex.varsity.android.model.FolioPart;
import com.evmevex.varsity.android.model.OtherFolioPart;

import java.lang.reflect.Field;
import java.sql.SQLException;

public class FolioPartType extends BaseDataType {

    private static final FolioPartType _singleton = new FolioPartType();

    private static final String[] _associatedClassNames = new String[] { "com.evmevex.varsity.android.model.FolioPart" };

    private FolioPartType() {
        super(SqlType.STRING, new Class<?>[0]);
    }

    protected FolioPartType(SqlType sqlType, Class<?>[] classes) {
        super(sqlType, classes);
    }

    public static FolioPartType getSingleton() {
        return _singleton;
    }

    @Override
    public String[] getAssociatedClassNames() {
        return _associatedClassNames;
    }

    @Override
    public Object sqlArgToJava(FieldType fieldType, Object sqlArg, int columnPos) throws SQLException {
        // An id found in neither table raises SQLException instead of returning null. Article is
        // checked first, so an id present in both tables resolves to the Article.
        String id = (String) sqlArg;

        FolioPart part = Article.getDao().queryForId(id);

        if (part == null) {
            part = OtherFolioPart.getDao().queryForId(id);
        }

        if (part == null) {
            throw new SQLException("Could not find FolioPart for id: " + id);
        }

        return part;
    }

    @Override
    public Object javaToSqlArg(FieldType fieldType, Object javaObject) throws SQLException {
        try {
            FolioPart part = (FolioPart) javaObject;

            // A null part is stored as NULL. Any other object that is not a FolioPart fails the
            // cast and is rethrown as SQLException.
            return (part == null) ? null : part.getLocalStorageId();

        } catch (Exception e) {
            throw SqlExceptionUtil.create("Could not serialize FolioPart: " + javaObject, e);
        }
    }

    @Override
    public Object parseDefaultString(FieldType fieldType, String defaultStr) throws SQLException {
        throw new SQLException("Default values for FolioPart types are not supported");
    }

    @Override
    public Object resultToSqlArg(FieldType fieldType, DatabaseResults results, int columnPos) throws SQLException {
        // Reads the column as a string so sqlArgToJava receives the stored id.
        return results.getString(columnPos);
    }

    @Override
    public boolean isValidForField(Field field) {
        // Accepts fields declared as FolioPart or any subclass.
        return FolioPart.class.isAssignableFrom(field.getType());
    }

    @Override
    public boolean isComparable() {
        return true;
    }

    @Override
    public boolean isAppropriateId() {
        // Returns false, so such a field cannot serve as the table's id column.
        return false;
    }

    @Override
    public Class<?> getPrimaryClass() {
        return FolioPart.class;
    }

}
