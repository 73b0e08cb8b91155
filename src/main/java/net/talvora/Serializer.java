/*
 * Contract for writing objects to a stream as bytes and reading them back.
 */
package net.talvora;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Type;

/**
 * 序列化/反序列化接口
 */
public interface Serializer {

    <T> T deserialize(InputStream inputStream, Type type);

    boolean serialize(OutputStream outputStream, Object src);
}
