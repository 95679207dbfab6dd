package com.evmevex.varsity.android.foliomodel;

import android.net.Uri;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * A content file of a folio: where it is and the size it declares. Serializable because the
 * article descriptors that hold tiles are; {@link Uri} is not, so the uri is written as its text
 * and parsed back.
 */
public abstract class Asset implements Serializable
{
    /**
     * Changing this makes assets serialized before the change unreadable.
     */
    private static final long serialVersionUID = 1L;

    public transient Uri uri;
    public Dimension size;

    protected Asset(Uri uri, Dimension size)
    {
        this.uri = uri;
        this.size = size;
    }

    private void writeObject(ObjectOutputStream out) throws IOException
    {
        out.defaultWriteObject();
        // Written after the default fields and read back at the same point in readObject; the two
        // must stay in step. A null uri stays null.
        out.writeObject(uri != null ? uri.toString() : null);
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException
    {
        in.defaultReadObject();
        String text = (String) in.readObject();
        uri = text != null ? Uri.parse(text) : null;
    }
}
