/*
 * Continuation for SuspendRunner.execute: invokeSuspend stores the resumed result, sets the sign
 * bit of label, and re-enters execute with this same object.
 */
package unnamed;

public final class ContinuationImpl extends ContinuationBase {
    public final SuspendRunner owner;
    public SuspendState savedState;
    public Object result;
    public int label;

    public ContinuationImpl(SuspendRunner owner, ContinuationBase supplier) {
        super(supplier);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        label |= Integer.MIN_VALUE;
        return owner.execute(this);
    }
}
