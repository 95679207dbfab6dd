/*
 * Turns collections and maps of Content into Base64 strings holding only each item's local storage
 * id, and reads such data back by resolving each id through a Queryable. writeObjectForPersistence
 * is the exception: it Java-serializes a whole object. The write methods log an IOException and
 * return null. The read methods take an already opened ObjectInputStream and let IO and SQL errors
 * propagate to the caller.
 */
package com.evmevex.varsity.android.library.operation;

import android.util.Base64;

import com.evmevex.varsity.android.debug.log.DpsLog;
import com.evmevex.varsity.android.debug.log.DpsLogCategory;
import com.evmevex.varsity.android.model.Content;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Helper class that provides methods for serializing a data structure into a String that can be stored in the
 * database, as well as de-serializing the String back into the data structure.
 */
@Singleton
public class PersistenceUtils {
    @SuppressWarnings("UnusedDeclaration")
    @Inject
    public PersistenceUtils() { }

    public <T> void readPersistedObjectCollection(ObjectInputStream input, Collection<T> outputCollection,
                                                  Queryable<T> queryable) throws IOException, SQLException {
        // This reads one collection in the layout the collection writer produces: an int count,
        // then that many UTF ids. Ids that resolve to null are logged and skipped, so the output
        // can be shorter than the count. For example, a count of 3 with one unknown id adds 2
        // items.
        int collectionSize = input.readInt();
        String key;

        for (int j = 0; j < collectionSize; j++) {
            key = input.readUTF();
            T content = queryable.queryForId(key);
            if (content == null) {
                DpsLog.e(DpsLogCategory.DATABASE, "Unable to find FolioPart: " + key);
            } else {
                outputCollection.add(content);
            }
        }
    }

    public String writeObjectCollectionsForPersistence(Iterable<? extends Collection<? extends Content<?>>> contentCollectionCollection) throws IOException {
        String encoded = null;

        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            ObjectOutputStream objectOutputStream = new ObjectOutputStream(bos);

            // Each collection is written as its size followed by its ids, with no leading count of
            // collections. A reader must know how many collections to expect and call
            // readPersistedObjectCollection once for each.
            for (Collection<? extends Content<?>> contentCollection : contentCollectionCollection) {
                // Locking on the collection means code that also synchronizes on it cannot change
                // it between writing the size and writing the ids, so the count matches the ids
                // written.
                synchronized (contentCollection) {
                    objectOutputStream.writeInt(contentCollection.size());
                    for (Content<?> content : contentCollection) {
                        objectOutputStream.writeUTF(content.getLocalStorageId());
                    }
                }
            }

            // Closing flushes the object stream's buffered output into bos; calling toByteArray
            // before this could miss data.
            objectOutputStream.close();
            byte[] objectBytes = bos.toByteArray();
            // encode the data into Base64 so that it can be stored as a String
            encoded = Base64.encodeToString(objectBytes, Base64.DEFAULT);

            bos.close();
        } catch (IOException e) {
            DpsLog.e(DpsLogCategory.DATABASE, e, "There was a problem serializing the collections of content");
        }

        return encoded;
    }

    public <T> void readPersistedObjectMap(ObjectInputStream input, Map<String, ArrayList<T>> outputMap,
                                           Queryable<T> queryable) throws IOException,
            SQLException {
        // Layout: the map size, then for each entry an int list size, the map key and the ids. The
        // size comes before the key, matching writeObjectMapForPersistence. Each key gets a new
        // list even when none of its ids resolve, and a repeated key replaces the earlier list.
        int mapSize = input.readInt();

        for (int i = 0; i < mapSize; i++) {
            int collectionSize = input.readInt();
            String mapKey = input.readUTF();
            ArrayList<T> list = new ArrayList<T>();
            String key;

            for (int j = 0; j < collectionSize; j++) {
                key = input.readUTF();
                T content = queryable.queryForId(key);
                if (content == null) {
                    DpsLog.e(DpsLogCategory.DATABASE, "Unable to find FolioPart: " + key);
                } else {
                    list.add(content);
                }
            }

            outputMap.put(mapKey, list);
        }
    }

    public String writeObjectMapForPersistence(Map<String, ? extends Collection<? extends Content<?>>>
                                                       contentCollectionCollection) throws IOException {
        String encoded = null;

        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            ObjectOutputStream objectOutputStream = new ObjectOutputStream(bos);
            objectOutputStream.writeInt(contentCollectionCollection.size());

            for (Map.Entry<String, ? extends Collection<? extends Content<?>>> entry : contentCollectionCollection.entrySet()) {
                synchronized (entry.getValue()) {
                    Collection<? extends Content<?>> contentCollection = entry.getValue();

                    objectOutputStream.writeInt(contentCollection.size());
                    objectOutputStream.writeUTF(entry.getKey());
                    for (Content<?> content : contentCollection) {
                        objectOutputStream.writeUTF(content.getLocalStorageId());
                    }
                }
            }

            objectOutputStream.close();
            byte[] objectBytes = bos.toByteArray();
            // encode the data into Base64 so that it can be stored as a String
            encoded = Base64.encodeToString(objectBytes, Base64.DEFAULT);

            bos.close();
        } catch (IOException e) {
            DpsLog.e(DpsLogCategory.DATABASE, e, "There was a problem serializing the collections of content");
        }

        return encoded;
    }

    public Object readPersistedObject(ObjectInputStream input) throws IOException {
        Object obj = null;

        try {
            obj = input.readObject();

            // A stored null is returned as null after logging. A ClassNotFoundException is also
            // logged and yields null, so callers cannot tell the two cases apart.
            if (obj == null) {
                DpsLog.e(DpsLogCategory.DATABASE, "Read object return null");
            }
        } catch (ClassNotFoundException e) {
            DpsLog.e(DpsLogCategory.DATABASE, "ClassNotFoundException: There was a problem de-serializing the content ");
        }
        return obj;
    }

    public <T> String writeObjectForPersistence(T object) throws IOException {
        String encoded = null;

        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            ObjectOutputStream objectOutputStream = new ObjectOutputStream(bos);
            // Unlike the collection writers, this stores the full object. If the object is not
            // Serializable at runtime, writeObject throws an IOException, which is logged, and the
            // method returns null.
            objectOutputStream.writeObject(object);
            objectOutputStream.close();
            byte[] objectBytes = bos.toByteArray();
            // encode the data into Base64 so that it can be stored as a String
            encoded = Base64.encodeToString(objectBytes, Base64.DEFAULT);
            bos.close();
        } catch (IOException e) {
            DpsLog.e(DpsLogCategory.DATABASE, e, "There was a problem serializing the content");
        }

        return encoded;
    }
}
