/*
 * Operating-system checks on the lower-cased os.name, read once.
 */
package llc.itdev.incy.platform

object Platform {
    private val os = System.getProperty("os.name").lowercase()

    fun isLinux() = os.startsWith("linux")
    fun isWindows() = os.startsWith("windows")
}
