/*
 * Static helpers for null-safe equality, varargs hashing and building readable toString output.
 */
package app.auth;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import com.google.android.gms.common.internal.Preconditions;

/**
 * Helper functions for java.lang.Object.
 */
public final class ObjectUtils {

    public static boolean equal(Object a, Object b) {
        // The identity check covers the both-null and same-object cases; a null a with a non-null
        // b gives false without calling equals.
        return a == b || (a != null && a.equals(b));
    }

    public static int hash(Object... objects) {
        // Delegates to Arrays.hashCode, so the result depends on argument order and a null element
        // counts as 0.
        return Arrays.hashCode(objects);
    }

    public static ToStringHelper toStringHelper(Object object) {
        return new ToStringHelper(object);
    }

    public static final class ToStringHelper {
        private final Object subject;
        private final List<String> fields;

        private ToStringHelper(Object object) {
            subject = Preconditions.checkNotNull(object);
            fields = new ArrayList<>();
        }

        public final ToStringHelper add(String name, Object value) {
            // String.valueOf writes a null value as the text null, while a null name fails the
            // not-null check.
            fields.add(Preconditions.checkNotNull(name) + "=" + String.valueOf(value));
            return this;
        }

        @Override
        public final String toString() {
            // For an object of class Foo, add("a", 1) then add("b", null) yields Foo{a=1, b=null};
            // with no fields added it yields Foo{}.
            StringBuilder sb = new StringBuilder(100);
            sb.append(subject.getClass().getSimpleName());
            sb.append('{');
            int size = fields.size();
            for (int i = 0; i < size; i++) {
                sb.append(fields.get(i));
                if (i < size - 1) {
                    sb.append(", ");
                }
            }
            sb.append('}');
            return sb.toString();
        }
    }

}
