/*
 * The form of sending that does not throw: transformResult tells whether the value was taken.
 */
package unnamed;

public interface ParentHandle {
    Object transformResult(Object state);
}
