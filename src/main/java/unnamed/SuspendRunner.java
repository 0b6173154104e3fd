/*
 * A suspending call in state-machine form: execute waits for its SuspendState's value. With none
 * yet it saves the state in the frame and returns the suspended marker; resumed through
 * ContinuationImpl, it goes on from the frame's label and returns the value that came back.
 */
package unnamed;

import kotlin.coroutines.intrinsics.IntrinsicsKt;

public final class SuspendRunner {
    public final SuspendState state;

    public SuspendRunner(SuspendState state) {
        this.state = state;
    }

    public Object execute(ContinuationBase completion) {
        ContinuationImpl frame;
        if (completion instanceof ContinuationImpl && (((ContinuationImpl) completion).label & Integer.MIN_VALUE) != 0) {
            frame = (ContinuationImpl) completion;
            frame.label &= Integer.MAX_VALUE;
        } else {
            frame = new ContinuationImpl(this, completion);
        }
        switch (frame.label) {
            case 0:
                frame.savedState = state;
                frame.label = 1;
                return state.awaitValue(frame);
            case 1:
                return frame.result;
            default:
                throw new IllegalStateException("call to 'resume' before 'invoke' with coroutine");
        }
    }
}
