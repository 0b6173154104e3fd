/*
 * Throws IllegalStateException with the prefix followed by the value.
 */
package unnamed;

public final class Strings {
    public static void failWithValue(Object value, String prefix) {
        throw new IllegalStateException(prefix + value);
    }
}
