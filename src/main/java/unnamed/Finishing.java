/*
 * The state of a job that has not ended and is being cancelled; it keeps the cancellation cause.
 */
package unnamed;

public final class Finishing extends Incomplete {
    public final Throwable cause;

    public Finishing(Throwable cause) {
        this.cause = cause;
    }

    public boolean isCancelling() {
        return true;
    }
}
