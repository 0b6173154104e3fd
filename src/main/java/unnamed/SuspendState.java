/*
 * A value set once. A frame that waits for it before it is set is resumed with it when it is.
 */
package unnamed;

import kotlin.coroutines.intrinsics.IntrinsicsKt;

public final class SuspendState {
    private boolean isSet;
    private Object value;
    private ContinuationBase waiter;

    /**
     * The value when it is set; else frame waits for it and the suspended marker comes back.
     */
    public synchronized Object awaitValue(ContinuationBase frame) {
        if (isSet) {
            return value;
        }
        waiter = frame;
        return IntrinsicsKt.getCOROUTINE_SUSPENDED();
    }

    public void set(Object value) {
        ContinuationBase resumed;
        synchronized (this) {
            if (isSet) {
                throw new IllegalStateException("value already set");
            }
            isSet = true;
            this.value = value;
            resumed = waiter;
            waiter = null;
        }
        if (resumed != null) {
            resumed.resumeWith(value);
        }
    }
}
