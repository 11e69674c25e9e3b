/*
 * Keeps the main window's position and size in position.properties in the app folder.
 */
package llc.itdev.incy

import java.io.File
import java.util.Properties

import llc.itdev.incy.data.local.PreferencesManager

private fun positionFile() = File(PreferencesManager.appDir(), "position.properties")

private fun loadProps() = Properties().also { props ->
    positionFile().takeIf { it.isFile }?.reader()?.use { props.load(it) }
}

fun loadSavedPosition(): Pair<Float?, Float?> {
    val props = loadProps()
    return props.getProperty("x")?.toFloatOrNull() to props.getProperty("y")?.toFloatOrNull()
}

fun savePosition(px: Float, py: Float) = save("x" to px, "y" to py)

fun saveSize(width: Float, height: Float) = save("width" to width, "height" to height)

// keeps the other keys already in the file
private fun save(vararg values: Pair<String, Float>) {
    val file = positionFile()
    file.parentFile.mkdirs()
    val props = loadProps()
    values.forEach { (key, value) -> props.setProperty(key, value.toString()) }
    file.writer().use { props.store(it, null) }
}
