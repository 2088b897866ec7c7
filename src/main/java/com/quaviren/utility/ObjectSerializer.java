/*
 * Turns a Serializable object graph into a single-line Base64 string and back, using Java object
 * streams in memory. serialize throws if any reachable object is not Serializable. deserialize
 * decodes with the same NO_WRAP flag and returns the object untyped, for the caller to cast.
 */
package com.quaviren.utility;

import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Java serialization to and from a Base64 string that SharedPreferences can keep.
 */
public class ObjectSerializer {

    public static String serialize(Object obj) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ObjectOutputStream out = new ObjectOutputStream(bytes);
        out.writeObject(obj);
        // Closing flushes the object stream into the byte array before its bytes are read.
        out.close();
        return Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP);
    }

    /**
     * A null or empty string gives null.
     */
    public static Object deserialize(String str) throws IOException, ClassNotFoundException {
        if (str == null || str.length() == 0) {
            return null;
        }
        ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(str, Base64.NO_WRAP)));
        try {
            return in.readObject();
        } finally {
            in.close();
        }
    }
}
