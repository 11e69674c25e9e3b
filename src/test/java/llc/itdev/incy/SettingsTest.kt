/*
 * Checks three things: settings are read from the key=value settings file in the folder named by
 * the home system property, the window position is read back as it was saved, and saved configs
 * persist with duplicates, padding and blanks filtered out.
 */
package llc.itdev.incy

import java.io.File

import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking

import llc.itdev.incy.data.local.PreferencesManager

import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder

class SettingsTest {
    @get:Rule val tmp = TemporaryFolder()

    @Test
    fun settingsAreReadFromTheFileAndThePositionIsKept() = runBlocking {
        System.setProperty("incy.home", tmp.root.path)
        File(tmp.root, PreferencesManager.SETTINGS_FILE).writeText("closeToTray=false\niconName=dark\nstartMinimized=yes\n")
        val prefs = PreferencesManager()
        assertEquals(false, prefs.closeToTrayFlow().first())
        assertEquals("dark", prefs.iconNameFlow().first())
        // a value that is no boolean keeps the default
        assertEquals(false, prefs.startMinimizedFlow().first())
        assertEquals(true, prefs.showWindowFlow().first())

        // No position has been saved in the fresh folder yet.
        assertEquals(null to null, loadSavedPosition())
        savePosition(120f, 80.5f)
        assertEquals(120f to 80.5f, loadSavedPosition())
    }

    @Test
    fun savedConfigsSurviveANewInstance() {
        PreferencesManager(tmp.root).addConfigs(listOf("vless://a", "vless://b"))
        val next = PreferencesManager(tmp.root)
        // b is already saved, the padded c is trimmed and added, and the empty entry is dropped,
        // so addConfigs reports 1 new config.
        assertEquals(1, next.addConfigs(listOf("vless://b", " vless://c ", "")))
        assertEquals(listOf("vless://a", "vless://b", "vless://c"), PreferencesManager(tmp.root).configsFlow().value)
    }
}
