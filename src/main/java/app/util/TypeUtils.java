package app.util;

import java.lang.reflect.GenericArrayType;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;

/**
 * Raw classes of generic types (RxEasyHttp's Utils.getClass).
 */
public final class TypeUtils {
    private TypeUtils() {
    }

    /**
     * For a parameterized type, the raw class of its index-th type argument; for a type variable,
     * that of its bound; otherwise the class itself.
     */
    public static Class resolveRawClass(Type type, int index) {
        if (type instanceof ParameterizedType) {
            Type arg = ((ParameterizedType) type).getActualTypeArguments()[index];
            if (arg instanceof ParameterizedType) {
                return (Class) ((ParameterizedType) arg).getRawType();
            } else if (arg instanceof GenericArrayType) {
                return (Class) ((GenericArrayType) arg).getGenericComponentType();
            } else if (arg instanceof TypeVariable) {
                return resolveRawClass(arg, 0);
            }
            return (Class) arg;
        } else if (type instanceof TypeVariable) {
            Type bound = ((TypeVariable) type).getBounds()[0];
            return resolveRawClass(bound instanceof ParameterizedType ? ((ParameterizedType) bound).getRawType() : bound, 0);
        }
        return (Class) type;
    }
}
