/*
 * A suspended call resumed by its value, and the call whose value is already there.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kotlin.coroutines.intrinsics.IntrinsicsKt;
import org.junit.Test;

public class ContinuationImplTest {
    private final SuspendState state = new SuspendState();
    private final List<Object> received = new ArrayList<>();
    /**
     * The outermost frame has no supplier, so it receives the final outcome; an empty list means
     * it was never resumed.
     */
    private final ContinuationBase completion = new ContinuationBase(null) {
        @Override
        public Object invokeSuspend(Object result) {
            received.add(result);
            return result;
        }
    };

    @Test
    public void suspendsThenResumesTheCompletion() {
        // No value is there yet, so SuspendState keeps the frame and execute returns the suspended
        // marker.
        assertSame(IntrinsicsKt.getCOROUTINE_SUSPENDED(), new SuspendRunner(state).execute(completion));
        assertTrue(received.isEmpty());
        // set resumes the waiting frame outside its lock, and the value reaches the completion
        // before set returns.
        state.set("value");
        assertEquals(Arrays.asList("value"), received);
    }

    @Test
    public void valueAlreadySetReturnsWithoutSuspending() {
        state.set("value");
        // With the value already set, execute returns it directly and the completion is never
        // resumed.
        assertEquals("value", new SuspendRunner(state).execute(completion));
        assertTrue(received.isEmpty());
    }
}
