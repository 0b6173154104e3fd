/*
 * Markers in CompletionHandlerSlot's handler field: closed with no handler yet, and a handler
 * already run.
 */
package unnamed;

public final class CompletionStates {
    public static final Object CLOSED = new Object();
    public static final Object HANDLER_INVOKED = new Object();
}
