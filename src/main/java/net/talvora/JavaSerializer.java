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
        T obj = null;
        ObjectInputStream inputStream2 = null;
        try {
            inputStream2 = new ObjectInputStream(inputStream);
            obj = (T) inputStream2.readObject();
        } catch (IOException | ClassNotFoundException e) {
            HttpLog.e(e);
        } finally {
            Utils.close(inputStream2);
        }
        return obj;
    }

    @Override
    public boolean serialize(OutputStream outputStream, Object src) {
        boolean serialized = false;
        ObjectOutputStream outputStream2 = null;
        try {
            outputStream2 = new ObjectOutputStream(outputStream);
            outputStream2.writeObject(src);
            outputStream2.flush();
            serialized = true;
        } catch (IOException e) {
            HttpLog.e(e);
        } finally {
            Utils.close(outputStream2);
        }
        return serialized;
    }
}
