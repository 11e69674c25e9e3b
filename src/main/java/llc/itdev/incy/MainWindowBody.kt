/*
 * Composes the main window body: reads the icon name and minimized state, wraps the inner content
 * in ScreenHost and AppScaffold, and passes the other constructor values straight through to
 * MainWindowInnerContent. It keeps no state of its own, and every mutable value is shared with its
 * caller.
 */
package llc.itdev.incy

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.window.FrameWindowScope
import androidx.compose.ui.window.WindowState

import kotlinx.coroutines.CoroutineScope

import llc.itdev.incy.data.local.PreferencesManager
import llc.itdev.incy.ui.components.AppScaffold
import llc.itdev.incy.ui.theme.ScreenHost
import llc.itdev.incy.ui.viewmodel.AppActions
import llc.itdev.incy.ui.viewmodel.AppRoot
import llc.itdev.incy.ui.viewmodel.AppStrings
import llc.itdev.incy.ui.viewmodel.MainViewModel
import llc.itdev.incy.ui.viewmodel.NavigationState
import llc.itdev.incy.ui.viewmodel.SettingsStore
import llc.itdev.incy.ui.viewmodel.SyncManager

/**
 * Takes State and MutableState holders rather than plain values, so reads in invoke follow later
 * changes and writes from the inner content reach the caller.
 */
internal class MainWindowBody(
    private val iconName: State<String>,
    private val appRoot: AppRoot,
    private val minimized: State<Boolean>,
    private val scope: FrameWindowScope,
    private val isWindows: Boolean,
    private val windowState: WindowState,
    private val closeToTray: State<Boolean>,
    private val onExit: () -> Unit,
    private val trayAvailable: Boolean,
    private val visible: MutableState<Boolean>,
    private val vm: MainViewModel,
    private val settings: SettingsStore,
    private val nav: NavigationState,
    private val actions: AppActions,
    private val sync: SyncManager,
    private val strings: AppStrings,
    private val ioScope: CoroutineScope,
    private val prefs: PreferencesManager,
    private val loggingIn: MutableState<Boolean>,
    private val showWindow: MutableState<Boolean>,
) {
    @Composable
    operator fun invoke() {
        // Reading .value during composition subscribes this call to the state, so a new icon name
        // recomposes with a new ScreenHost title.
        val title = iconName.value
        ScreenHost(title) {
            AppScaffold(
                root = appRoot,
                startMinimized = minimized.value,
            ) {
                // A new MainWindowInnerContent is built on each recomposition and invoked at once.
                // The arguments are positional, so reordering parameters could silently swap
                // same-typed values such as the Booleans isWindows and trayAvailable.
                MainWindowInnerContent(
                    scope,
                    isWindows,
                    windowState,
                    closeToTray,
                    onExit,
                    trayAvailable,
                    visible,
                    vm,
                    settings,
                    nav,
                    appRoot,
                    actions,
                    sync,
                    strings,
                    ioScope,
                    prefs,
                    loggingIn,
                    showWindow
                )()
            }
        }
    }
}
