/*
 * One step of a hash: adds the value's hash and multiplies.
 */
package unnamed;

public final class HashUtil {
    public static int combine(int hash, Object value, int multiplier) {
        return (hash + value.hashCode()) * multiplier;
    }
}
