/*
 * EMPTY is the empty unmodifiable list.
 */
package unnamed;

import java.util.Collections;
import java.util.List;

public final class ImmutableList {
    public static final List EMPTY = Collections.emptyList();
}
