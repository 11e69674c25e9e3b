/*
 * Builds the desktop application's top-level UI: one main window plus, when a tray can be shown,
 * tray content, feeding them preference flows, connection status and Koin-resolved objects. Window
 * visibility and the current page live in remembered state shared by the tray, the close handler
 * and the window body. A background loop saves the window position and size, and every exit
 * path goes through one lambda that first tries to disconnect.
 */
package llc.itdev.incy

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.graphics.painter.BitmapPainter
import androidx.compose.ui.graphics.toComposeImageBitmap
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.ApplicationScope
import androidx.compose.ui.window.Window
import androidx.compose.ui.window.rememberWindowState

import java.awt.SystemTray

import llc.itdev.incy.data.local.PreferencesManager
import llc.itdev.incy.domain.model.ConnectionStatus
import llc.itdev.incy.platform.LinuxDesktop
import llc.itdev.incy.platform.Platform
import llc.itdev.incy.platform.TrayIcons
import llc.itdev.incy.service.ConnectionService
import llc.itdev.incy.ui.theme.ScreenHost
import llc.itdev.incy.ui.viewmodel.AppActions
import llc.itdev.incy.ui.viewmodel.AppRoot
import llc.itdev.incy.ui.viewmodel.AppStrings
import llc.itdev.incy.ui.viewmodel.MainViewModel
import llc.itdev.incy.ui.viewmodel.NavigationState
import llc.itdev.incy.ui.viewmodel.SettingsStore
import llc.itdev.incy.ui.viewmodel.SyncManager

import org.jetbrains.skia.Image
import org.koin.java.KoinJavaComponent

/**
 * Holds the preferences, command-line arguments and root object the UI needs; invoking it with an
 * ApplicationScope composes the whole interface, so it must be called inside a Compose application
 * block.
 */
internal class ApplicationContent(
    private val prefs: PreferencesManager,
    private val args: Array<String>,
    private val appRoot: AppRoot,
) {
    @Composable
    operator fun invoke(scope: ApplicationScope) {
        val windowState = rememberWindowState(width = 1000.dp, height = 700.dp)
        val startMinimized by prefs.startMinimizedFlow().collectAsState(false)
        // On Linux under Wayland, LinuxDesktop.pythonAvailable() decides tray support and the AWT
        // SystemTray result is ignored; elsewhere AWT decides. It is computed once, so changes
        // after startup are not seen.
        val trayAvailable = remember {
            val systemTraySupported = SystemTray.isSupported()
            if (Platform.isLinux() && LinuxDesktop.isWayland()) {
                LinuxDesktop.pythonAvailable()
            } else {
                systemTraySupported
            }
        }
        // Only an exact "--autostart" argument counts, so the start-minimized preference never
        // hides a manually launched window.
        val startedFromAutostart = remember { args.contains("--autostart") }
        // Shared with the tray, the close handler and the window body; setting it false hides the
        // window without ending the application.
        val windowVisible = remember { mutableStateOf(true) }
        val currentPage = remember { mutableStateOf(0) }

        val closeToTray = prefs.closeToTrayFlow().collectAsState(true)
        // disconnects an active connection before leaving the application
        val exit: () -> Unit = remember(scope) {
            {
                // Any exception from the status check or the disconnect is swallowed so that
                // exitApplication is still reached.
                try {
                    if (ConnectionService.status().value != ConnectionStatus.DISCONNECTED) {
                        ConnectionService.disconnect()
                    }
                } catch (_: Exception) {
                }
                scope.exitApplication()
            }
        }

        // Keyed on startMinimized because collectAsState starts at false: the effect runs again
        // once the stored value arrives, and only then can it hide the window.
        LaunchedEffect(startMinimized) {
            if (trayAvailable && startedFromAutostart && startMinimized) {
                windowVisible.value = false
            }
        }

        // Polls every 500 ms but saves at most once per 2000 ms; because the check is strictly
        // greater, a save usually falls on every fifth or sixth tick, about 2.5 s apart. Hidden
        // windows are skipped before the timestamp check, and lastPersist advances even when
        // nothing was saved.
        LaunchedEffect(Unit) {
            val (prevX, prevY) = loadSavedPosition()
            var lastPersist = 0L
            var lastSizeWidth = 0f
            // Starting both at 0 means the first save pass always sees a size change, for example
            // 1000 x 700 on a fresh window.
            var lastSizeHeight = 0f
            while (true) {
                kotlinx.coroutines.delay(500)
                if (!windowVisible.value) continue
                val px = windowState.position.x.value
                val py = windowState.position.y.value
                val sz = windowState.size
                val now = System.currentTimeMillis()
                if (now - lastPersist > 2000) {
                    try {
                        if (prevX == null || px != prevX || py != prevY) {
                            savePosition(px, py)
                        }
                        if (sz.width.value != lastSizeWidth || sz.height.value != lastSizeHeight) {
                            saveSize(sz.width.value, sz.height.value)
                            lastSizeWidth = sz.width.value
                            lastSizeHeight = sz.height.value
                        }
                    } catch (_: Exception) { }
                    lastPersist = now
                }
            }
        }

        val showWindowPref = prefs.showWindowFlow().collectAsState(true)
        // Starts as the inverse of the preference's initial value true, so it begins false;
        // because remember has no key, later changes to the stored preference do not update it.
        val showWindow = remember { mutableStateOf(!showWindowPref.value) }
        val loggingIn = remember { mutableStateOf(false) }
        val ioScope = rememberCoroutineScope()

        val iconName = prefs.iconNameFlow().collectAsState("default")
        val currentIconName = iconName.value
        // For example, "default" loads icons/icon_1.png and a name x loads icons/x.png; if that
        // resource is missing, icon.png is tried, and if both are missing the icon is null.
        val windowIcon = remember(currentIconName) {
            val resourcePath = if (currentIconName == "default") "icons/icon_1.png" else "icons/$currentIconName.png"
            Thread.currentThread().contextClassLoader.getResourceAsStream(resourcePath)?.use { stream ->
                BitmapPainter(Image.makeFromEncoded(stream.readBytes()).toComposeImageBitmap())
            } ?: Thread.currentThread().contextClassLoader.getResourceAsStream("icon.png")?.use { stream ->
                BitmapPainter(Image.makeFromEncoded(stream.readBytes()).toComposeImageBitmap())
            }
        }

        // Each object is fetched from Koin once and kept for the composition's lifetime, so the
        // tray and the window share the same instances.
        val vm = remember { KoinJavaComponent.get<MainViewModel>(MainViewModel::class.java) }
        val settings = remember { KoinJavaComponent.get<SettingsStore>(SettingsStore::class.java) }
        val nav = remember { KoinJavaComponent.get<NavigationState>(NavigationState::class.java) }
        val actions = remember { KoinJavaComponent.get<AppActions>(AppActions::class.java) }
        val sync = remember { KoinJavaComponent.get<SyncManager>(SyncManager::class.java) }
        val strings = remember { KoinJavaComponent.get<AppStrings>(AppStrings::class.java) }

        // Main tray
        if (trayAvailable) {
            // These collectAsState calls sit inside the if, so these flows are only collected
            // while a tray is available.
            val windowTitle by nav.titleFlow().collectAsState()
            val page by nav.pageFlow().collectAsState()
            val canGoBack by nav.canGoBackFlow().collectAsState()
            ScreenHost(windowTitle) {
                TrayContent(
                    scope = scope,
                    windowIcon = windowIcon,
                    windowState = windowState,
                    vm = vm,
                    nav = nav,
                    exit = exit,
                    canGoBack = canGoBack,
                    windowVisible = windowVisible,
                    currentPage = currentPage,
                    page = page
                )
            }
        }

        // connection status drives the window icon
        val connectionStatus = ConnectionService.status().collectAsState()

        // fall back to the loaded window icon when no status icon is available
        val statusIcon = remember(connectionStatus.value) { TrayIcons.createStatusIcon(connectionStatus.value, 32) }
        // A status-specific icon takes priority; the resource icon is used only when
        // createStatusIcon returns null.
        val painterToUse = statusIcon ?: windowIcon
        val isWindows = Platform.isWindows()

        // When the icon name changes, everything in this block, including the Window and its
        // content, is thrown away and built again instead of being updated in place.
        key(currentIconName) {
            // hide to the tray instead of exiting when enabled and a tray is available
            val onCloseRequest: () -> Unit = remember(closeToTray, exit) {
                {
                    // Without a tray there is nothing to bring a hidden window back from, so
                    // closing exits instead.
                    if (closeToTray.value && trayAvailable) {
                        windowVisible.value = false
                    } else {
                        exit()
                    }
                }
            }
            // The window is undecorated only on Windows. The title given here is fixed, while the
            // navigation title goes to ScreenHost in the tray block.
            Window(
                onCloseRequest = onCloseRequest,
                state = windowState,
                visible = windowVisible.value,
                title = "INCY",
                icon = painterToUse,
                undecorated = isWindows,
                transparent = false,
                resizable = true,
            ) {
                // MainWindowContent gets the window's FrameWindowScope through (this), along with
                // the same visibility, page and login state that the tray uses.
                MainWindowContent(iconName, nav, currentPage, appRoot, isWindows, windowState, closeToTray, exit, trayAvailable, windowVisible, vm, settings, actions, sync, strings, ioScope, prefs, loggingIn, showWindow)(this)
            }
        }
    }
}
