/*
 * A job in its context: running (Incomplete) until it ends, cancelling (Finishing) once
 * cancelCoroutine is called. complete and completeExceptionally end it: completing calls
 * onCompleted with the value, failing or ending while cancelling calls onCompletionException,
 * and the state then holds the value or the cause.
 */
package unnamed;

import java.util.concurrent.CancellationException;

public abstract class AbstractJob {
    public final CoroutineContext context;
    private Object state = new Incomplete();

    /**
     * A job here runs from the start, so active is taken for the callers' signature only.
     */
    public AbstractJob(CoroutineContext parentContext, boolean active) {
        this.context = parentContext;
    }

    public final synchronized Object getState() {
        return state;
    }

    public String cancellationExceptionMessage() {
        return "Job was cancelled";
    }

    /**
     * A job that has not ended and is not already cancelling becomes cancelling with this cause.
     */
    public final synchronized void cancelCoroutine(Throwable cause) {
        if (state instanceof Incomplete && !(state instanceof Finishing)) {
            state = new Finishing(cause);
        }
    }

    public final void complete(Object value) {
        end(value, null);
    }

    public final void completeExceptionally(Throwable failure) {
        end(null, failure);
    }

    private void end(Object value, Throwable failure) {
        Throwable cause;
        synchronized (this) {
            if (!(state instanceof Incomplete)) {
                return;
            }
            cause = failure != null || !(state instanceof Finishing) ? failure : ((Finishing) state).cause;
            state = cause != null ? cause : value;
        }
        if (cause != null) {
            onCompletionException(cause, cause instanceof CancellationException);
        } else {
            onCompleted(value);
        }
    }

    public abstract void cancel(CancellationException cause);

    public abstract void cancelWith(CancellationException cause);

    public abstract void onCompletionException(Throwable error, boolean isCancel);

    public abstract void onCompleted(Object value);
}
