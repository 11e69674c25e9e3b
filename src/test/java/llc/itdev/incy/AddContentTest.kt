/*
 * Drives the add-content screen in a Compose UI test, with a real preferences store in a temporary
 * folder and a finish callback that sets a local flag. Typed text is labelled by the kind it is
 * detected as. A valid link is saved to disk and finishes the screen, while a failed subscription
 * fetch shows an error and leaves the screen open.
 */
package llc.itdev.incy

import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.runComposeUiTest

import llc.itdev.incy.data.local.PreferencesManager
import llc.itdev.incy.presentation.ui.screens.AddContent
import llc.itdev.incy.presentation.viewmodel.AddContentViewModel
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
class AddContentTest {
    @get:Rule val tmp = TemporaryFolder()

    /**
     * Koin is started before each test and stopped after it, since calling startKoin again without
     * a stop fails.
     */
    @Before fun koin() { startKoin { modules(appModule) } }
    @After fun stop() = stopKoin()

    @Test
    fun addsALinkThenGoesBack() = runComposeUiTest {
        val prefs = PreferencesManager(tmp.root)
        var done = false
        setContent { AddContent(AddContentViewModel(prefs, SyncManager())) { done = true } }
        // Matching only clickable nodes picks out the button. The node is looked up again on each
        // later use, so it can be kept across the text changes below.
        val add = onNode(hasText("Add") and hasClickAction())
        onNode(hasSetTextAction()).performTextReplacement("hello")
        // Plain text is no link, so the button stays disabled.
        add.assertIsNotEnabled()
        onNode(hasSetTextAction()).performTextReplacement("vless://id@host:443#one")
        onNodeWithText("CONFIG").assertExists()
        add.performClick()
        waitUntil(timeoutMillis = 5000) { done }
        // A new store on the same folder reads back the link, so it was written to disk and not
        // only held in memory.
        assertEquals(listOf("vless://id@host:443#one"), PreferencesManager(tmp.root).configsFlow().value)
    }

    @Test
    fun anUnreachableSubscriptionShowsTheErrorUntilDismissed() = runComposeUiTest {
        var done = false
        setContent { AddContent(AddContentViewModel(PreferencesManager(tmp.root), SyncManager())) { done = true } }
        onNode(hasSetTextAction()).performTextReplacement("http://127.0.0.1:1/sub")
        onNodeWithText("SUBSCRIPTION").assertExists()
        onNode(hasText("Add") and hasClickAction()).performClick()
        // The test relies on nothing listening on port 1 of the loopback address, so the fetch
        // fails and the error text appears.
        waitUntil(timeoutMillis = 15000) { onAllNodes(hasText("Could not fetch", substring = true)).fetchSemanticsNodes().isNotEmpty() }
        mainClock.advanceTimeBy(2000)
        onNodeWithContentDescription("Dismiss").performClick()
        onNode(hasText("Could not fetch", substring = true)).assertDoesNotExist()
        // The failed fetch did not call the finish callback.
        assertEquals(false, done)
    }
}
