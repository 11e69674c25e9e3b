/*
 * The main window's content as ApplicationContent builds it: MainWindowBody with the
 * startMinimized preference and the window's FrameWindowScope.
 */
package llc.itdev.incy

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.window.FrameWindowScope
import androidx.compose.ui.window.WindowState

import kotlinx.coroutines.CoroutineScope

import llc.itdev.incy.data.local.PreferencesManager
import llc.itdev.incy.ui.viewmodel.AppActions
import llc.itdev.incy.ui.viewmodel.AppRoot
import llc.itdev.incy.ui.viewmodel.AppStrings
import llc.itdev.incy.ui.viewmodel.MainViewModel
import llc.itdev.incy.ui.viewmodel.NavigationState
import llc.itdev.incy.ui.viewmodel.SettingsStore
import llc.itdev.incy.ui.viewmodel.SyncManager

/**
 * Carries the window's shared objects and state so that invoking it with the window's scope can
 * pass them all to MainWindowBody in one call.
 */
internal class MainWindowContent(
    private val iconName: State<String>,
    private val nav: NavigationState,
    private val currentPage: MutableState<Int>,
    private val appRoot: AppRoot,
    private val isWindows: Boolean,
    private val windowState: WindowState,
    private val closeToTray: State<Boolean>,
    private val onExit: () -> Unit,
    private val trayAvailable: Boolean,
    private val visible: MutableState<Boolean>,
    private val vm: MainViewModel,
    private val settings: SettingsStore,
    private val actions: AppActions,
    private val sync: SyncManager,
    private val strings: AppStrings,
    private val ioScope: CoroutineScope,
    private val prefs: PreferencesManager,
    private val loggingIn: MutableState<Boolean>,
    private val showWindow: MutableState<Boolean>,
) {
    @Composable
    operator fun invoke(scope: FrameWindowScope) {
        // Until the preference flow delivers its first value, this state reads false, so the body
        // first composes as if the window does not start minimized.
        val minimized = prefs.startMinimizedFlow().collectAsState(false)
        // MainWindowBody receives the same shared objects plus the minimized state and the window
        // scope, and it is invoked right away inside this composable, so the argument order must
        // follow its constructor.
        MainWindowBody(
            iconName, appRoot, minimized, scope, isWindows, windowState, closeToTray, onExit, trayAvailable,
            visible, vm, settings, nav, actions, sync, strings, ioScope, prefs, loggingIn, showWindow,
        )()
    }
}
