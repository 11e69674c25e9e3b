/*
 * Linux session facts for the tray: a Wayland session has no AWT tray, so the tray runs through
 * the python helper (resource tray/tray_helper.py) when python 3 can run it.
 */
package llc.itdev.incy.platform

object LinuxDesktop {
    fun isWayland() = System.getenv("XDG_SESSION_TYPE").equals("wayland", ignoreCase = true)

    fun pythonAvailable(): Boolean = try {
        ProcessBuilder("python3", "-c", "import pystray, PIL").start().waitFor() == 0
    } catch (_: Exception) {
        false
    }
}
