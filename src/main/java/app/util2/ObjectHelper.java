package app.util2;

import java.util.ArrayList;
import java.util.List;

/**
 * Simple helper class to generate toString() for objects.
 */
public final class ObjectHelper {

    /**
     * Shortcut for ToStringHelper constructor
     */
    public static ToStringHelper of(Object classInstance) {
        // Shortcut for the ToStringHelper constructor, so a null instance is rejected here too.
        return new ToStringHelper(classInstance);
    }

    /**
     * Builds "SimpleName{entry, entry}" in the order entries were added. Two entries "x" and "y"
     * give "Foo{x, y}", and no entries give "Foo{}".
     */
    public static final class ToStringHelper {

        private Object mTarget;
        private List<String> mStringList;

        public ToStringHelper(Object target) {
            // Rejecting null here lets toString() call getClass() without a check.
            if (target == null) {
                throw new NullPointerException("null reference");
            }
            mTarget = target;
            mStringList = new ArrayList<>();
        }

        public final ToStringHelper add(String key, Object value) {
            // Each entry is "key=value", and a null value becomes "null".
            mStringList.add(key + "=" + value);
            return this;
        }

        @Override
        public final String toString() {
            StringBuilder builder = new StringBuilder(100);
            builder.append(mTarget.getClass().getSimpleName());
            builder.append('{');
            final int size = this.mStringList.size();
            for (int i = 0; i < size; i++) {
                builder.append(mStringList.get(i));
                // A separator goes only between entries, never after the last one.
                if (i < size - 1) {
                    builder.append(", ");
                }
            }
            return builder.append('}').toString();
        }
    }


    /**
     * Null-safe equality check.
     *
     * @param a instance one
     * @param b instance two
     * @return true if both references point to the same instance (or are both null) or if a equals b, false otherwise
     */
    public static boolean equal(Object a, Object b) {
        // b may be null, because a.equals(b) only runs when a is non-null.
        return a == b || (a != null && a.equals(b));
    }
}
