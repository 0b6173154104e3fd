/*
 * The producer job's reports to its slot: ending, cancelling, failures and handler registration.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CancellationException;

import kotlin.Unit;
import org.junit.Test;

public class JobCompletionHandlerTest {
    private final List<Throwable> unhandled = new ArrayList<>();
    /**
     * Failures the job hands to the context land in unhandled rather than in the thread's handler.
     */
    private final CoroutineContext context = new CoroutineContext((thread, error) -> unhandled.add(error));
    private final CompletionHandlerSlot slot = new CompletionHandlerSlot();
    private final JobCompletionHandler job = new JobCompletionHandler(context, slot);
    private final List<Throwable> handled = new ArrayList<>();

    @Test
    public void endingClosesTheSlotAfterTheValuesSent() {
        job.registerHandler(handled::add);
        job.awaitValue("first", null);
        assertEquals(true, job.transformResult("second"));
        job.complete(Unit.INSTANCE);
        // A second complete must not notify again, so handled holds exactly one null cause.
        job.complete(Unit.INSTANCE);
        assertEquals(Arrays.asList((Throwable) null), handled);
        assertEquals("first", slot.poll());
        assertEquals("second", slot.poll());
        // After the close, sends are refused; the close had no cause, so awaitValue is expected to
        // throw IllegalStateException.
        assertEquals(false, job.transformResult("late"));
        assertThrows(IllegalStateException.class, () -> job.awaitValue("late", null));
    }

    @Test
    public void cancelClosesTheSlotOnceAndLeavesTheJobCancelling() {
        job.registerHandler(handled::add);
        // A null cause is expected to become a JobCancellationException carrying
        // cancellationExceptionMessage, and the second cancel must not close the slot again.
        job.cancel(null);
        job.cancel(new CancellationException("again"));
        JobCancellationException cause = (JobCancellationException) handled.get(0);
        assertEquals(1, handled.size());
        assertEquals(job.cancellationExceptionMessage(), cause.getMessage());
        // cancel leaves the job in Finishing instead of ending it.
        assertTrue(((Finishing) job.getState()).isCancelling());
        // Sending on the cancelled slot rethrows its close cause.
        assertThrows(JobCancellationException.class, () -> job.awaitValue("late", null));
    }

    @Test
    public void cancelOnACancellingJobDoesNothing() {
        job.cancelCoroutine(new CancellationException("stopping"));
        // cancelCoroutine already made the job cancelling, so this cancel must leave the slot open
        // and sends still succeed.
        job.cancel(null);
        assertEquals(true, job.transformResult("still open"));
    }

    @Test
    public void onlyFailuresTheSlotRefusesReachTheContext() throws Exception {
        IOException taken = new IOException("taken");
        job.completeExceptionally(taken);
        // A failure the slot accepts becomes its close cause and does not reach unhandled.
        assertSame(taken, slot.getCloseCause());

        CompletionHandlerSlot closed = new CompletionHandlerSlot();
        closed.close(null, false);
        // A CancellationException refused by an already closed slot is dropped, not reported.
        new JobCompletionHandler(context, closed).completeExceptionally(new CancellationException());
        IOException lost = new IOException("lost");
        new JobCompletionHandler(context, closed).completeExceptionally(lost);
        // Only the ordinary failure that the closed slot refused reaches the context's handler.
        assertEquals(Arrays.asList(lost), unhandled);
    }

    @Test
    public void registerHandlerOnClosedAndTakenSlots() {
        IOException cause = new IOException("closed");
        // Closing with no handler leaves CLOSED in the handler field, so the registration below
        // runs the handler at once with the close cause.
        slot.close(cause, false);
        job.registerHandler(handled::add);
        assertEquals(Arrays.asList(cause), handled);
        // Once that handler has run, a second registration is expected to fail with this exact
        // message.
        assertEquals("Another handler was already registered and successfully invoked",
                assertThrows(IllegalStateException.class, () -> job.registerHandler(handled::add)).getMessage());

        JobCompletionHandler open = new JobCompletionHandler(context, new CompletionHandlerSlot());
        open.registerHandler(handled::add);
        // On an open slot, a second registration also fails, but its message carries a different
        // prefix.
        assertTrue(assertThrows(IllegalStateException.class, () -> open.registerHandler(handled::add))
                .getMessage().startsWith("Another handler is already registered: "));
    }
}
