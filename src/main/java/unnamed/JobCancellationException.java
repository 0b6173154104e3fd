/*
 * The CancellationException of a job cancelled without a cause of its own; it names the job.
 */
package unnamed;

import java.util.concurrent.CancellationException;

public final class JobCancellationException extends CancellationException {
    public final transient AbstractJob job;

    public JobCancellationException(String message, Throwable cause, AbstractJob job) {
        super(message);
        initCause(cause);
        this.job = job;
    }
}
