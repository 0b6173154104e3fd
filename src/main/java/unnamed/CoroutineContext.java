/*
 * The context a job runs in; it carries the handler that unhandled failures go to, or null.
 */
package unnamed;

public final class CoroutineContext {
    public final Thread.UncaughtExceptionHandler exceptionHandler;

    public CoroutineContext(Thread.UncaughtExceptionHandler exceptionHandler) {
        this.exceptionHandler = exceptionHandler;
    }
}
