/*
 * The home page's state: the saved configs, the selected one (the first until one is chosen) and
 * the connection through ConnectionService.
 */
package llc.itdev.incy.ui.viewmodel

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

import llc.itdev.incy.data.local.PreferencesManager
import llc.itdev.incy.domain.model.ConnectionStatus
import llc.itdev.incy.service.ConnectionService

class MainViewModel(private val prefs: PreferencesManager) {
    private val selected = MutableStateFlow<String?>(null)

    fun configs(): StateFlow<List<String>> = prefs.configsFlow()
    fun selected(): StateFlow<String?> = selected.asStateFlow()
    fun status(): StateFlow<ConnectionStatus> = ConnectionService.status()

    fun select(link: String) {
        selected.value = link
    }

    // Connects the selected config, or disconnects when a connection is up or starting.
    fun toggle() {
        if (status().value != ConnectionStatus.DISCONNECTED) {
            ConnectionService.disconnect()
        } else {
            (selected.value ?: configs().value.firstOrNull())?.let { ConnectionService.connect(it) }
        }
    }
}
