package com.evmevex.varsity.android.model;

import com.evmevex.varsity.android.persistence.Persistable;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;

import java.io.File;

/**
 * Base of stored content: its local storage id is the row key; its files live under its local root,
 * and a download in progress goes to its temporary file.
 */
public abstract class Content<T extends Content<T>> implements Persistable
{
    /**
     * Stored in serialized form, like the local root.
     */
    @DatabaseField(columnName = "tempFile", dataType = DataType.SERIALIZABLE)
    protected File _tempFile;

    /**
     * The row key: rows are found, updated and deleted by this id.
     */
    @DatabaseField(columnName = "localStorageId", id = true)
    protected String _localStorageId;

    @DatabaseField(columnName = "localRoot", dataType = DataType.SERIALIZABLE)
    protected File _localRoot;

    public String getLocalStorageId()
    {
        return _localStorageId;
    }

    /** The folder the content is unpacked into. */
    public File getLocalRoot()
    {
        return _localRoot;
    }

    /** The file a download in progress writes to, or null. */
    public synchronized File getTempFile()
    {
        return _tempFile;
    }
}
