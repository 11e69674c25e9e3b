/*
 * Renders the main window content in a Compose UI test, with two saved configs in a temporary
 * folder and the core command pointed at a shell script. The single test walks the home page: it
 * picks the second config, connects and disconnects, then opens the add page and cancels back to
 * the list. The connection service outlives the test, so teardown disconnects it before stopping
 * Koin.
 */
package llc.itdev.incy

import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.awt.ComposeWindow
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.runComposeUiTest
import androidx.compose.ui.window.FrameWindowScope
import androidx.compose.ui.window.WindowState

import llc.itdev.incy.data.local.PreferencesManager
import llc.itdev.incy.service.ConnectionService
import llc.itdev.incy.ui.viewmodel.AppActions
import llc.itdev.incy.ui.viewmodel.AppRoot
import llc.itdev.incy.ui.viewmodel.AppStrings
import llc.itdev.incy.ui.viewmodel.MainViewModel
import llc.itdev.incy.ui.viewmodel.NavigationState
import llc.itdev.incy.ui.viewmodel.SettingsStore
import llc.itdev.incy.ui.viewmodel.SyncManager

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin

@OptIn(ExperimentalTestApi::class)
class HomePageTest {
    @get:Rule val tmp = TemporaryFolder()

    @Before fun koin() { startKoin { modules(appModule) } }
    @After fun stop() {
        ConnectionService.disconnect()
        stopKoin()
    }

    // the window is only used by the Windows title bar, which is not shown here
    private val noWindow = object : FrameWindowScope {
        override val window: ComposeWindow get() = error("no window")
    }

    @Test
    fun listsSelectsConnectsAndOpensTheAddPage() = runComposeUiTest {
        System.setProperty(ConnectionService.CORE_PROPERTY, "sh stubs/core.sh")
        // Two configs are saved first so the list offers a choice; the second one is picked below.
        val prefs = PreferencesManager(tmp.root).apply { addConfigs(listOf("vless://first", "trojan://second")) }
        val vm = MainViewModel(prefs)
        val strings = AppStrings()
        setContent {
            // MainWindowContent returns a function of the window scope, which is called here with
            // the scope whose window throws.
            MainWindowContent(
                mutableStateOf("default"), NavigationState(strings), mutableStateOf(0), AppRoot(), false, WindowState(),
                mutableStateOf(true), {}, true, mutableStateOf(true), vm, SettingsStore(), AppActions(), SyncManager(),
                strings, rememberCoroutineScope(), prefs, mutableStateOf(false), mutableStateOf(false),
            )(noWindow)
        }
        onNodeWithText("trojan://second").performClick()
        onNodeWithText("Connect").performClick()
        waitUntil(timeoutMillis = 5000) { onAllNodesWithText("Connected").fetchSemanticsNodes().isNotEmpty() }
        // Exactly one core runs, and it was started with the selected config's link, so the click
        // chose what gets connected.
        assertEquals(1L, cores("trojan://second"))
        onNodeWithText("Disconnect").performClick()
        // The label changes right after disconnect, with no wait.
        onNodeWithText("Disconnected").assertExists()

        onNodeWithText("Add").performClick()
        onNodeWithText("Add content").assertExists()
        onNodeWithText("Cancel").performClick()
        // Cancel returns to the list, and the configs are still there.
        onNodeWithText("trojan://second").assertExists()
    }
}
