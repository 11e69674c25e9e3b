/*
 * Runs the outside tunnel core: the command from the incy.core system property, with the config
 * link as its last argument. The status is CONNECTING from the start until the core has kept
 * running for a moment, then CONNECTED, and DISCONNECTED once it is stopped, ends by itself or
 * cannot start.
 */
package llc.itdev.incy.service

import java.util.concurrent.TimeUnit
import kotlin.concurrent.thread

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

import llc.itdev.incy.domain.model.ConnectionStatus

object ConnectionService {
    const val CORE_PROPERTY = "incy.core"
    private const val STARTUP_MILLIS = 500L

    private val status = MutableStateFlow(ConnectionStatus.DISCONNECTED)
    private var process: Process? = null

    fun status(): StateFlow<ConnectionStatus> = status.asStateFlow()

    @Synchronized
    fun connect(link: String) {
        disconnect()
        status.value = ConnectionStatus.CONNECTING
        val command = System.getProperty(CORE_PROPERTY).orEmpty().trim().split(Regex("\\s+")) + link
        val started = try {
            ProcessBuilder(command).inheritIO().start()
        } catch (_: Exception) {
            status.value = ConnectionStatus.DISCONNECTED
            return
        }
        process = started
        thread(isDaemon = true) {
            if (!started.waitFor(STARTUP_MILLIS, TimeUnit.MILLISECONDS)) {
                update(started, ConnectionStatus.CONNECTED)
                started.waitFor()
            }
            update(started, ConnectionStatus.DISCONNECTED)
        }
    }

    @Synchronized
    fun disconnect() {
        process?.let {
            process = null
            it.destroy()
            if (!it.waitFor(2, TimeUnit.SECONDS)) it.destroyForcibly()
        }
        status.value = ConnectionStatus.DISCONNECTED
    }

    // only the running core changes the status
    @Synchronized
    private fun update(core: Process, next: ConnectionStatus) {
        if (process === core) {
            status.value = next
            if (next == ConnectionStatus.DISCONNECTED) process = null
        }
    }
}
