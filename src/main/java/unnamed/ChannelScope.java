/*
 * The producer's side of a channel: awaitValue sends one value into it.
 */
package unnamed;

import kotlin.coroutines.Continuation;

public interface ChannelScope {
    Object awaitValue(Object payload, Continuation frame);
}
