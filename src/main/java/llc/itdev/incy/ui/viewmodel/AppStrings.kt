/*
 * The program's user-facing strings, one object shared through Koin and AppLocale.localStrings().
 */
package llc.itdev.incy.ui.viewmodel

import llc.itdev.incy.domain.model.ConnectionStatus

/**
 * Every string is a fixed English literal returned by a function, and callers read them through
 * the single Koin instance.
 */
class AppStrings {
    fun homeTitle() = "INCY"
    fun addContentTitle() = "Add content"
    fun addContentPlaceholder() = "Config link, several links one a line, or a subscription URL"
    fun selectQrImage() = "Select a QR code image"
    fun selectConfigFile() = "Select a config file"
    fun cancel() = "Cancel"
    fun add() = "Add"
    fun noConfigs() = "No configs saved yet"
    fun connect() = "Connect"
    fun disconnect() = "Disconnect"
    /**
     * The when covers all three statuses with no else branch, so adding a ConnectionStatus value
     * breaks compilation until a text is added here.
     */
    fun status(status: ConnectionStatus) = when (status) {
        ConnectionStatus.DISCONNECTED -> "Disconnected"
        ConnectionStatus.CONNECTING -> "Connecting…"
        ConnectionStatus.CONNECTED -> "Connected"
    }
}
