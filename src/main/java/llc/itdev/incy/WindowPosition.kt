/*
 * Keeps the main window's position in position.properties in the app folder.
 */
package llc.itdev.incy

import java.io.File
import java.util.Properties

import llc.itdev.incy.data.local.PreferencesManager

private fun positionFile() = File(PreferencesManager.appDir(), "position.properties")

fun loadSavedPosition(): Pair<Float?, Float?> {
    val props = Properties()
    positionFile().takeIf { it.isFile }?.reader()?.use { props.load(it) }
    return props.getProperty("x")?.toFloatOrNull() to props.getProperty("y")?.toFloatOrNull()
}

fun savePosition(px: Float, py: Float) {
    val file = positionFile()
    file.parentFile.mkdirs()
    val props = Properties()
    props.setProperty("x", px.toString())
    props.setProperty("y", py.toString())
    file.writer().use { props.store(it, null) }
}
