/*
 * Job that reports its cancellation, failure and completion to a CompletionHandlerSlot by closing
 * it, and hands awaitValue and transformResult to the slot. registerHandler installs one handler
 * in the slot field at HANDLER_OFFSET with compare-and-swap. If the slot is already closed, the
 * handler is marked invoked and run with the close cause.
 */
package unnamed;

import java.util.concurrent.CancellationException;

import kotlin.coroutines.Continuation;

public final class JobCompletionHandler extends AbstractJob implements ParentHandle, ChannelScope {
    public final CompletionHandlerSlot slot;

    public JobCompletionHandler(CoroutineContext parentContext, CompletionHandlerSlot slot) {
        super(parentContext, true);
        this.slot = slot;
    }

    @Override
    public final Object awaitValue(Object payload, Continuation frame) {
        return this.slot.awaitValue(payload, frame);
    }

    @Override
    public final void cancel(CancellationException cause) {
        Object state = this.getState();
        if ((state instanceof Incomplete) && (!(state instanceof Finishing) || !((Finishing) state).isCancelling())) {
            // A null cause is replaced by a JobCancellationException that carries this job's
            // message.
            if (cause == null) {
                cause = new JobCancellationException(this.cancellationExceptionMessage(), null, this);
            }
            this.cancelWith(cause);
        }
    }

    @Override
    public final void cancelWith(CancellationException cause) {
        // The slot is closed with the cause before the coroutine itself is cancelled.
        this.slot.close(cause, true);
        this.cancelCoroutine(cause);
    }

    @Override
    public final void onCompletionException(Throwable error, boolean isCancel) {
        // The error goes to the context's exception handler only when the slot did not accept the
        // close and the failure is not a cancellation.
        if (!this.slot.close(error, false) && !isCancel) {
            Exceptions.handleCoroutineException(this.context, error);
        }
    }

    @Override
    public final void onCompleted(Object unused) {
        // Normal completion closes the slot with a null cause.
        this.slot.close(null, false);
    }

    @Override
    public final Object transformResult(Object state) {
        return this.slot.transformResult(state);
    }

    public final void registerHandler(CompletionHandler handler) {
        long offset = CompletionHandlerSlot.HANDLER_OFFSET;

        // Install the handler while the slot is still empty.
        do {
            // Empty slot: the handler is installed and the method returns. The loop retries only
            // while the field still reads null.
            if (UnsafeHolder.UNSAFE.compareAndSwapObject(slot, offset, null, handler)) {
                return;
            }
        } while (UnsafeHolder.UNSAFE.getObjectVolatile(slot, offset) == null);

        Object state;
        while (true) {
            state = UnsafeHolder.UNSAFE.getObjectVolatile(slot, offset);
            if (state != CompletionStates.CLOSED) {
                break;
            }
            // Already closed: mark the handler as invoked and run it with the close cause.
            do {
                // Closed slot: swapping CLOSED for HANDLER_INVOKED ensures only one caller runs a
                // handler with the close cause.
                if (UnsafeHolder.UNSAFE.compareAndSwapObject(slot, offset, CompletionStates.CLOSED, CompletionStates.HANDLER_INVOKED)) {
                    handler.invoke(slot.getCloseCause());
                    return;
                }
            } while (UnsafeHolder.UNSAFE.getObjectVolatile(slot, offset) == CompletionStates.CLOSED);
        }

        // Any other value means a handler is already present or was already run, and registration
        // fails.
        if (state == CompletionStates.HANDLER_INVOKED) {
            Errors.fail("Another handler was already registered and successfully invoked");
            return;
        }

        Strings.failWithValue(state, "Another handler is already registered: ");
    }
}
