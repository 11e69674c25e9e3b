/*
 * Runs the connection service with a shell script as the core command, then checks its status
 * changes and the child processes it starts. The service is reached statically, so its status and
 * process carry over between tests, and each test disconnects when it ends.
 */
package llc.itdev.incy

import llc.itdev.incy.domain.model.ConnectionStatus
import llc.itdev.incy.service.ConnectionService

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test

// the running stand-in cores started with this link
internal fun cores(link: String) = ProcessHandle.current().children()
    .filter { it.info().arguments().orElse(emptyArray()).contains(link) }.count()

class ConnectionServiceTest {
    // Polls every 20 ms for up to 5 s and then asserts, so a timeout fails showing the last status
    // seen.
    private fun waitFor(status: ConnectionStatus) {
        val end = System.currentTimeMillis() + 5000
        while (ConnectionService.status().value != status && System.currentTimeMillis() < end) Thread.sleep(20)
        assertEquals(status, ConnectionService.status().value)
    }

    @After fun stop() = ConnectionService.disconnect()

    @Test
    fun connectsAndDisconnectsThroughTheCore() {
        System.setProperty(ConnectionService.CORE_PROPERTY, "sh stubs/core.sh")
        ConnectionService.connect("vless://test@host:443")
        // Connect returns with the status already at connecting.
        assertEquals(ConnectionStatus.CONNECTING, ConnectionService.status().value)
        waitFor(ConnectionStatus.CONNECTED)
        assertEquals(1L, cores("vless://test@host:443"))
        ConnectionService.disconnect()
        assertEquals(ConnectionStatus.DISCONNECTED, ConnectionService.status().value)
        // Disconnect is synchronous: when it returns, the status is disconnected and the child
        // process is gone.
        assertEquals(0L, cores("vless://test@host:443"))
    }

    @Test
    fun aCoreThatEndsOrCannotStartLeavesItDisconnected() {
        System.setProperty(ConnectionService.CORE_PROPERTY, "sh -c exit")
        ConnectionService.connect("vless://a")
        waitFor(ConnectionStatus.DISCONNECTED)

        System.setProperty(ConnectionService.CORE_PROPERTY, "sh stubs/core.sh")
        ConnectionService.connect("vless://b")
        waitFor(ConnectionStatus.CONNECTED)
        // Killing the core from outside also drops the status back to disconnected.
        ProcessHandle.current().children().forEach { it.destroy() }
        waitFor(ConnectionStatus.DISCONNECTED)

        System.setProperty(ConnectionService.CORE_PROPERTY, "./no-such-core")
        ConnectionService.connect("vless://c")
        // A command that cannot start leaves the status disconnected right after connect, with no
        // wait.
        assertEquals(ConnectionStatus.DISCONNECTED, ConnectionService.status().value)
    }
}
