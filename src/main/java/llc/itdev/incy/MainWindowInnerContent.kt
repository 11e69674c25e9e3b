/*
 * The window's pages: the home page, which lists the saved configs and connects the selected one,
 * and the add page. On Windows the window is undecorated, so a title bar with a drag area,
 * minimize and close is drawn above them.
 */
package llc.itdev.incy

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.window.WindowDraggableArea
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.FrameWindowScope
import androidx.compose.ui.window.WindowState

import kotlinx.coroutines.CoroutineScope

import llc.itdev.incy.data.local.PreferencesManager
import llc.itdev.incy.domain.model.ConnectionStatus
import llc.itdev.incy.presentation.theme.AppTheme
import llc.itdev.incy.presentation.ui.screens.AddContent
import llc.itdev.incy.presentation.viewmodel.AddContentViewModel
import llc.itdev.incy.ui.viewmodel.AppActions
import llc.itdev.incy.ui.viewmodel.AppRoot
import llc.itdev.incy.ui.viewmodel.AppStrings
import llc.itdev.incy.ui.viewmodel.MainViewModel
import llc.itdev.incy.ui.viewmodel.NavigationState
import llc.itdev.incy.ui.viewmodel.Page
import llc.itdev.incy.ui.viewmodel.SettingsStore
import llc.itdev.incy.ui.viewmodel.SyncManager

/**
 * Draws the window's pages from the shared objects; the page shown follows NavigationState, so
 * each nav.open or nav.back recomposes this with the new top page.
 */
internal class MainWindowInnerContent(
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
    private val appRoot: AppRoot,
    private val actions: AppActions,
    private val sync: SyncManager,
    private val strings: AppStrings,
    private val ioScope: CoroutineScope,
    private val prefs: PreferencesManager,
    private val loggingIn: MutableState<Boolean>,
    private val showWindow: MutableState<Boolean>,
) {
    /**
     * Recomposes whenever NavigationState publishes a page; the custom title bar sits above
     * whichever page is on top, and only when isWindows is true.
     */
    @Composable
    operator fun invoke() {
        val page by nav.pageFlow().collectAsState()
        Column(Modifier.fillMaxSize()) {
            if (isWindows) TitleBar()
            when (page) {
                Page.HOME -> Home()
                Page.ADD -> {
                    // a new view model each time the add page opens, so it starts empty
                    val model = remember { AddContentViewModel(prefs, sync) }
                    // The page's back action pops the navigation stack, so the next recomposition
                    // shows Page.HOME again and drops the remembered view model.
                    AddContent(model) { nav.back() }
                }
            }
        }
    }

    /**
     * A 36 dp strip inside WindowDraggableArea, so dragging any part of it other than the buttons
     * moves the window; the text is the AWT window's title, not NavigationState's title.
     */
    @Composable
    private fun TitleBar() {
        val colors = AppTheme.localColors().current
        scope.WindowDraggableArea {
            Row(
                Modifier.fillMaxWidth().height(36.dp).background(colors.surface()).padding(start = 12.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(scope.window.title, color = colors.textPrimary(), fontSize = 13.sp)
                Spacer(Modifier.weight(1f))
                // Minimising goes through WindowState, and the tray's show action undoes it by
                // setting isMinimized back to false.
                TextButton(onClick = { windowState.isMinimized = true }) { Text("—", color = colors.textPrimary()) }
                // closes as ApplicationContent's close handler does
                TextButton(onClick = { if (closeToTray.value && trayAvailable) visible.value = false else onExit() }) {
                    Text("✕", color = colors.textPrimary())
                }
            }
        }
    }

    /**
     * Lists every saved link and highlights the chosen one; chosen uses the same fallback as
     * MainViewModel.toggle, so the highlighted row is the one Connect will start.
     */
    @Composable
    private fun Home() {
        val colors = AppTheme.localColors().current
        val configs by vm.configs().collectAsState()
        val selected by vm.selected().collectAsState()
        val status by vm.status().collectAsState()
        // With configs [a, b] and nothing selected, chosen is a; after a click on b it is b; with
        // no configs it is null and no row is highlighted.
        val chosen = selected ?: configs.firstOrNull()
        Column(
            Modifier.fillMaxSize().padding(20.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(strings.homeTitle(), color = colors.textPrimary(), fontSize = 20.sp, fontWeight = FontWeight.Bold)
                Spacer(Modifier.weight(1f))
                OutlinedButton(onClick = { nav.open(Page.ADD) }) { Text(strings.add()) }
            }
            // Only CONNECTED gets the success colour; CONNECTING and DISCONNECTED both use the
            // secondary text colour.
            Text(
                strings.status(status),
                color = if (status == ConnectionStatus.CONNECTED) colors.success() else colors.textSecondary(),
                fontSize = 14.sp,
            )
            // The empty message is placed above the list; the LazyColumn is still laid out and its
            // weight(1f) takes the remaining height, which keeps the button at the bottom.
            if (configs.isEmpty()) Text(strings.noConfigs(), color = colors.textHint())
            LazyColumn(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                // Each row shows one link on one line, cut with an ellipsis; a click only selects
                // it and does not connect.
                items(configs) { link ->
                    Text(
                        link,
                        color = colors.textPrimary(),
                        fontSize = 13.sp,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                        modifier = Modifier.fillMaxWidth()
                            .background(
                                if (link == chosen) colors.accent().copy(alpha = .15f) else colors.surface(),
                                RoundedCornerShape(10.dp),
                            )
                            .clickable { vm.select(link) }
                            .padding(12.dp),
                    )
                }
            }
            // One button both starts and stops; its label reads Connect only while DISCONNECTED,
            // so during CONNECTING it reads Disconnect and a click stops the core that is
            // starting.
            Button(onClick = { vm.toggle() }, modifier = Modifier.fillMaxWidth()) {
                Text(if (status == ConnectionStatus.DISCONNECTED) strings.connect() else strings.disconnect())
            }
        }
    }
}
