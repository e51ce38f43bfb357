/*
 * Installs EmptySignalHandler for SIGHUP, raises the signal, checks that the test thread is still
 * alive half a second later, and restores the previous handler.
 */
package signal

import org.junit.Assert.assertTrue
import org.junit.Test
import sun.misc.Signal

class EmptySignalHandlerTest {

    /** SIGHUP would otherwise shut the JVM down. */
    @Test
    fun installedHandlerKeepsTheJvmRunning() {
        val previous = Signal.handle(Signal("HUP"), EmptySignalHandler())
        try {
            Signal.raise(Signal("HUP"))
            Thread.sleep(500)
            assertTrue(Thread.currentThread().isAlive)
        } finally {
            Signal.handle(Signal("HUP"), previous)
        }
    }
}
