/*
 * The connection's three states, which ConnectionService sets and the UI shows.
 */
package llc.itdev.incy.domain.model

enum class ConnectionStatus { DISCONNECTED, CONNECTING, CONNECTED }
