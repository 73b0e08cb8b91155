/*
 * Stores and restores objects with Java object streams. Failures are logged and reported through
 * the return value instead of thrown: deserialize gives null and serialize gives false.
 */
package net.talvora;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Type;

import easyhttp.utils.HttpLog;
import easyhttp.utils.Utils;

public class JavaSerializer implements Serializer {

    @Override
    public <T> T deserialize(InputStream inputStream, Type type) {
        // The type argument is not used; the result is whatever object the stream holds, cast
        // unchecked to T.
        T obj = null;
        ObjectInputStream objectInputStream = null;
        try {
            objectInputStream = new ObjectInputStream(inputStream);
            obj = (T) objectInputStream.readObject();
        } catch (IOException | ClassNotFoundException e) {
            HttpLog.e(e);
        } finally {
            Utils.close(objectInputStream);
        }
        return obj;
    }

    @Override
    public boolean serialize(OutputStream outputStream, Object src) {
        boolean serialized = false;
        ObjectOutputStream objectOutputStream = null;
        try {
            objectOutputStream = new ObjectOutputStream(outputStream);
            objectOutputStream.writeObject(src);
            objectOutputStream.flush();
            serialized = true;
        } catch (IOException e) {
            HttpLog.e(e);
        } finally {
            // The object stream is closed through Utils.close on success and failure alike.
            Utils.close(objectOutputStream);
        }
        return serialized;
    }
}
