/*
 * The channel a job reports to. Sent values are kept in order until poll takes them. close ends
 * it once, keeps the cause and runs the installed handler with it; with no handler installed it
 * leaves CLOSED in the handler field, so that a later registration runs the handler at once.
 */
package unnamed;

import java.util.ArrayDeque;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

public final class CompletionHandlerSlot {
    public static final long HANDLER_OFFSET;

    static {
        try {
            HANDLER_OFFSET = UnsafeHolder.UNSAFE.objectFieldOffset(CompletionHandlerSlot.class.getDeclaredField("handler"));
        } catch (NoSuchFieldException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    /**
     * Null while empty, then a CompletionHandler, CompletionStates.CLOSED or HANDLER_INVOKED.
     */
    public volatile Object handler;
    private final ArrayDeque<Object> values = new ArrayDeque<>();
    private boolean closed;
    private Throwable closeCause;

    /**
     * True for the first close only. A cancelling close also drops the values not yet taken.
     */
    public boolean close(Throwable cause, boolean cancel) {
        synchronized (this) {
            if (closed) {
                return false;
            }
            closed = true;
            closeCause = cause;
            if (cancel) {
                values.clear();
            }
        }
        while (true) {
            Object current = handler;
            if (current == null) {
                if (UnsafeHolder.UNSAFE.compareAndSwapObject(this, HANDLER_OFFSET, null, CompletionStates.CLOSED)) {
                    return true;
                }
            } else if (UnsafeHolder.UNSAFE.compareAndSwapObject(this, HANDLER_OFFSET, current, CompletionStates.HANDLER_INVOKED)) {
                ((CompletionHandler) current).invoke(cause);
                return true;
            }
        }
    }

    public synchronized Throwable getCloseCause() {
        return closeCause;
    }

    /**
     * Sends a value; once closed it throws the close cause, or IllegalStateException without one.
     * The slot holds any number of values, so the sender never suspends.
     */
    public Object awaitValue(Object value, Continuation frame) {
        if (!(Boolean) transformResult(value)) {
            Throwable cause = getCloseCause();
            throw CompletionHandlerSlot.<RuntimeException>sneakyThrow(cause != null ? cause : new IllegalStateException("Channel was closed"));
        }
        return Unit.INSTANCE;
    }

    /**
     * Sends a value without throwing: whether the slot took it.
     */
    public synchronized Object transformResult(Object value) {
        if (closed) {
            return false;
        }
        values.add(value);
        return true;
    }

    /**
     * The oldest value not yet taken, or null when there is none.
     */
    public synchronized Object poll() {
        return values.poll();
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> T sneakyThrow(Throwable throwable) throws T {
        throw (T) throwable;
    }
}
