/*
 * Runs once when a CompletionHandlerSlot closes, with the close cause or null.
 */
package unnamed;

public interface CompletionHandler {
    void invoke(Throwable cause);
}
