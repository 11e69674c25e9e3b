/*
 * The program's local data store: settings in settings.properties and saved config links in
 * configs.txt (one a line), both in the app folder. The folder is the incy.home system property,
 * or .incy under the user's home.
 */
package llc.itdev.incy.data.local

import java.io.File
import java.util.Properties

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

class PreferencesManager(private val dir: File = appDir()) {
    private val settings = Properties().apply {
        val file = File(dir, SETTINGS_FILE)
        if (file.isFile) file.reader().use { load(it) }
    }
    private val startMinimized = MutableStateFlow(flag("startMinimized", false))
    private val closeToTray = MutableStateFlow(flag("closeToTray", true))
    private val showWindow = MutableStateFlow(flag("showWindow", true))
    private val iconName = MutableStateFlow(settings.getProperty("iconName", "default").trim())
    private val configsFile = File(dir, "configs.txt")
    private val configs = MutableStateFlow(
        if (configsFile.isFile) configsFile.readLines().map { it.trim() }.filter { it.isNotEmpty() } else emptyList()
    )

    private fun flag(key: String, default: Boolean) =
        settings.getProperty(key)?.trim()?.toBooleanStrictOrNull() ?: default

    fun startMinimizedFlow(): Flow<Boolean> = startMinimized
    fun closeToTrayFlow(): Flow<Boolean> = closeToTray
    fun showWindowFlow(): Flow<Boolean> = showWindow
    fun iconNameFlow(): Flow<String> = iconName

    fun configsFlow(): StateFlow<List<String>> = configs.asStateFlow()

    // Adds the links not saved yet and returns how many were new.
    @Synchronized
    fun addConfigs(links: List<String>): Int {
        val added = links.map { it.trim() }.distinct().filter { it.isNotEmpty() && it !in configs.value }
        if (added.isNotEmpty()) {
            dir.mkdirs()
            configsFile.writeText((configs.value + added).joinToString("\n", postfix = "\n"))
            configs.value = configs.value + added
        }
        return added.size
    }

    companion object {
        const val SETTINGS_FILE = "settings.properties"

        fun appDir(): File =
            File(System.getProperty("incy.home") ?: File(System.getProperty("user.home"), ".incy").path)
    }
}
