/*
 * The tray icon and its menu: show the window, connect / disconnect, Back while the page can go
 * back, and exit. Compose's Tray shows it, except on Linux under Wayland, where AWT has no tray and
 * the python helper (resource tray/tray_helper.py) shows it and prints each chosen item.
 */
package llc.itdev.incy

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.painter.ColorPainter
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.graphics.toAwtImage
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.window.ApplicationScope
import androidx.compose.ui.window.Tray
import androidx.compose.ui.window.WindowState

import java.io.File
import java.awt.image.BufferedImage
import javax.imageio.ImageIO
import javax.swing.SwingUtilities
import kotlin.concurrent.thread

import llc.itdev.incy.domain.model.ConnectionStatus
import llc.itdev.incy.platform.LinuxDesktop
import llc.itdev.incy.platform.Platform
import llc.itdev.incy.presentation.theme.AppTheme
import llc.itdev.incy.ui.theme.LocalScreenTitle
import llc.itdev.incy.ui.viewmodel.MainViewModel
import llc.itdev.incy.ui.viewmodel.NavigationState
import llc.itdev.incy.ui.viewmodel.Page

/**
 * Every menu choice, whether it comes from Compose's tray or from a line the helper prints, goes
 * through the same choose function, keyed by the item name.
 */
@Composable
internal fun TrayContent(
    scope: ApplicationScope,
    windowIcon: Painter?,
    windowState: WindowState,
    vm: MainViewModel,
    nav: NavigationState,
    exit: () -> Unit,
    canGoBack: Boolean,
    windowVisible: MutableState<Boolean>,
    currentPage: MutableState<Int>,
    page: Page,
) {
    val accent = AppTheme.localColors().current.accent()
    // Without a window icon, the tray shows a painter filled with the accent colour; remember
    // keeps that one painter across recompositions.
    val icon = windowIcon ?: remember { ColorPainter(accent) }
    // The tooltip is the title provided by the nearest ScreenHost.
    val title = LocalScreenTitle.current
    // CONNECTING counts as connected here, so while the core is starting the menu offers
    // Disconnect, which matches what MainViewModel.toggle does.
    val connected = vm.status().collectAsState().value != ConnectionStatus.DISCONNECTED
    // Showing clears both the hidden flag and the minimized state, because the window may have
    // been hidden to the tray or minimized from the title bar.
    val show = {
        windowVisible.value = true
        windowState.isMinimized = false
    }
    // The item names are the words the helper prints; a line that matches none of them falls
    // through the when and is ignored.
    val choose: (String) -> Unit = { item ->
        when (item) {
            "show" -> show()
            "toggle" -> vm.toggle()
            "back" -> {
                // The page is popped first and the window is brought forward afterwards, so the
                // user sees the page they went back to.
                nav.back()
                show()
            }
            "exit" -> exit()
        }
    }
    // The helper is used only in Linux Wayland sessions; every other case uses Compose's Tray.
    if (Platform.isLinux() && LinuxDesktop.isWayland()) {
        HelperTray(icon, title, connected, canGoBack, choose)
    } else {
        // Clicking the icon itself triggers onAction, which shows the window just as the Show item
        // does.
        scope.Tray(icon = icon, tooltip = title, onAction = { choose("show") }) {
            Item("Show", onClick = { choose("show") })
            Item(if (connected) "Disconnect" else "Connect", onClick = { choose("toggle") })
            // Back is listed only while canGoBack is true.
            if (canGoBack) Item("Back", onClick = { choose("back") })
            Item("Exit", onClick = { choose("exit") })
        }
    }
}

// Runs the helper with python 3 while composed; its menu state follows connected and canGoBack.
@Composable
private fun HelperTray(icon: Painter, title: String, connected: Boolean, canGoBack: Boolean, choose: (String) -> Unit) {
    // The reader thread is started only once, so it reads choose through this updated state to
    // always call the latest function passed in.
    val onItem by rememberUpdatedState(choose)
    // The script and icon are written to temporary files, and the process is started once per
    // composition of HelperTray; the JVM deletes both files when it exits.
    val helper = remember {
        val script = File.createTempFile("incy-tray", ".py").apply { deleteOnExit() }
        script.writeBytes(object {}.javaClass.classLoader.getResource("tray/tray_helper.py")!!.readBytes())
        val image = File.createTempFile("incy-tray", ".png").apply { deleteOnExit() }
        // The painter is rendered at 64 by 64 pixels with density 1, then drawn into an ARGB image
        // so that ImageIO can write it as PNG.
        val awt = icon.toAwtImage(Density(1f), LayoutDirection.Ltr, Size(64f, 64f))
        val png = BufferedImage(64, 64, BufferedImage.TYPE_INT_ARGB)
        png.createGraphics().apply { drawImage(awt, 0, 0, null); dispose() }
        ImageIO.write(png, "png", image)
        // The helper gets the script, the icon path and the title as arguments; its error output
        // goes to this program's stderr, while its standard output is read below.
        ProcessBuilder("python3", script.path, image.path, title).redirectError(ProcessBuilder.Redirect.INHERIT).start()
    }
    // Keyed on the process, so the reader starts once and the process is destroyed when HelperTray
    // leaves the composition.
    DisposableEffect(helper) {
        thread(isDaemon = true) {
            // Each printed line is trimmed and handed to the Swing event thread, where the UI
            // state changes are made; the loop ends when the helper's output closes.
            helper.inputStream.bufferedReader().forEachLine { line -> SwingUtilities.invokeLater { onItem(line.trim()) } }
        }
        onDispose { helper.destroy() }
    }
    // Runs on first composition and again whenever either flag changes, sending lines such as
    // "connected 1" and "back 0"; the flush makes the helper receive them at once.
    LaunchedEffect(connected, canGoBack) {
        helper.outputStream.write("connected ${if (connected) 1 else 0}\nback ${if (canGoBack) 1 else 0}\n".toByteArray())
        helper.outputStream.flush()
    }
}
