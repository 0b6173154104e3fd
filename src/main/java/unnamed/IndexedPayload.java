/*
 * Pairs a payload object with an int index and passes the flags to IndexedBase.
 */
package unnamed;

public final class IndexedPayload extends IndexedBase {
    public final Object payload;
    public final int index;

    public IndexedPayload(int index, int treeFlags, Object payload) {
        super(treeFlags);
        this.payload = payload;
        this.index = index;
    }
}
