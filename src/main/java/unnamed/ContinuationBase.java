/*
 * The frame of a suspended call. It keeps the caller's frame (supplier) to resume; resumeWith
 * runs invokeSuspend and, unless that suspended again, resumes the supplier with the outcome. A
 * frame without supplier is the outermost caller, whose invokeSuspend receives the outcome.
 */
package unnamed;

import kotlin.coroutines.intrinsics.IntrinsicsKt;

public abstract class ContinuationBase {
    public final ContinuationBase supplier;

    public ContinuationBase(ContinuationBase supplier) {
        this.supplier = supplier;
    }

    public abstract Object invokeSuspend(Object result);

    public final void resumeWith(Object result) {
        Object outcome = invokeSuspend(result);
        if (outcome != IntrinsicsKt.getCOROUTINE_SUSPENDED() && supplier != null) {
            supplier.resumeWith(outcome);
        }
    }
}
