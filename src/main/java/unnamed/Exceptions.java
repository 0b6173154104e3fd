/*
 * Hands a failure that nobody took to the context's exception handler, else to the current
 * thread's uncaught-exception handler.
 */
package unnamed;

public final class Exceptions {
    public static void handleCoroutineException(CoroutineContext context, Throwable exception) {
        Thread thread = Thread.currentThread();
        Thread.UncaughtExceptionHandler handler = context == null ? null : context.exceptionHandler;
        if (handler == null) {
            handler = thread.getUncaughtExceptionHandler();
        }
        handler.uncaughtException(thread, exception);
    }
}
