/*
 * Implements a JDK-internal signal handler whose handle method does nothing, so a signal it is
 * registered for triggers no action.
 */
package signal;

import sun.misc.Signal;
import sun.misc.SignalHandler;

public final class EmptySignalHandler implements SignalHandler {
    @Override
    public void handle(final Signal signal) {
        // ignore signals
    }
}
