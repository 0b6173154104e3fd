/*
 * Keeps the tree flags of an indexed node.
 */
package unnamed;

public class IndexedBase {
    public final int treeFlags;

    public IndexedBase(int treeFlags) {
        this.treeFlags = treeFlags;
    }
}
