/*
 * Holds one Runnable in a final field; nothing here runs it.
 */
package unnamed;

public final class RunnableHolder {
    public final Runnable task;

    public RunnableHolder(Runnable task) {
        this.task = task;
    }
}
