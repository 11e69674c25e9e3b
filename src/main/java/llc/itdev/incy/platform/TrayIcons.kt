/*
 * Loads a status icon PNG from the classpath and redraws it at the requested size as a Compose
 * painter.
 */
package llc.itdev.incy.platform

import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.graphics.toPainter

import java.awt.image.BufferedImage
import javax.imageio.ImageIO

import llc.itdev.incy.domain.model.ConnectionStatus

object TrayIcons {
    // icons/status_<status>.png scaled to size x size; null for a status without an icon
    fun createStatusIcon(status: ConnectionStatus, size: Int): Painter? {
        // The file name follows the enum name; for example, CONNECTING looks up
        // icons/status_connecting.png.
        val stream = javaClass.classLoader.getResourceAsStream("icons/status_${status.name.lowercase()}.png")
            ?: return null
        val source = stream.use { ImageIO.read(it) }
        val scaled = BufferedImage(size, size, BufferedImage.TYPE_INT_ARGB)
        // drawImage with a width and height stretches the source to size by size, whatever its own
        // proportions are.
        scaled.createGraphics().apply { drawImage(source, 0, 0, size, size, null); dispose() }
        return scaled.toPainter()
    }
}
