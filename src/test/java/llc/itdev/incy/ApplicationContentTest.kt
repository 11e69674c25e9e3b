/*
 * Starts the whole desktop application on its own thread, with a settings file in a temporary
 * folder, then checks what happens to the window on resize and on close. The application gets a
 * scope whose exit counts down a latch, so a test can tell whether the program asked to exit.
 * Before each test the home folder is set through a system property, and the position file is then
 * read from that same folder.
 */
package llc.itdev.incy

import androidx.compose.ui.awt.ComposeWindow
import androidx.compose.ui.window.ApplicationScope
import androidx.compose.ui.window.application

import java.awt.EventQueue
import java.awt.Window
import java.awt.event.WindowEvent
import java.io.File
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import kotlin.concurrent.thread

import llc.itdev.incy.data.local.PreferencesManager
import llc.itdev.incy.domain.model.ConnectionStatus
import llc.itdev.incy.service.ConnectionService
import llc.itdev.incy.ui.viewmodel.AppRoot

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin

// Needs a tray host on the display, as the README's test command starts.
class ApplicationContentTest {
    @get:Rule val tmp = TemporaryFolder()
    /**
     * Counted down when the program calls exit on the scope it was given; a count still at 1 means
     * no exit was asked for.
     */
    private val exited = CountDownLatch(1)
    /**
     * The running application's own scope, kept so the exit hook and the teardown can end it.
     */
    private var app: ApplicationScope? = null

    @Before fun koin() {
        System.setProperty("incy.home", tmp.root.path)
        startKoin { modules(appModule) }
    }

    @After fun stop() {
        app?.exitApplication()
        stopKoin()
    }

    // starts the program's content with these settings and returns its shown window
    private fun start(settings: String): Window {
        File(tmp.root, PreferencesManager.SETTINGS_FILE).writeText(settings)
        // Runs on a daemon thread with exitProcessOnExit false, so ending the application does not
        // end the test JVM.
        thread(isDaemon = true) {
            application(exitProcessOnExit = false) {
                app = this
                ApplicationContent(PreferencesManager(tmp.root), emptyArray(), AppRoot())(object : ApplicationScope {
                    override fun exitApplication() {
                        exited.countDown()
                        app?.exitApplication()
                    }
                })
            }
        }
        var window: Window? = null
        val end = System.currentTimeMillis() + 10000
        // Polls every 100 ms for up to 10 s; if no Compose window is showing by then, the !! below
        // throws.
        while (window == null && System.currentTimeMillis() < end) {
            Thread.sleep(100)
            window = Window.getWindows().firstOrNull { it is ComposeWindow && it.isShowing }
        }
        return window!!
    }

    // the same, then sends the window a close request
    private fun startAndClose(settings: String): Window {
        val window = start(settings)
        // The close request is sent on the AWT event thread, the way a click on the window's close
        // button arrives.
        EventQueue.invokeAndWait { window.dispatchEvent(WindowEvent(window, WindowEvent.WINDOW_CLOSING)) }
        return window
    }

    @Test
    fun aResizedWindowKeepsItsSizeAndPosition() {
        val window = start("")
        EventQueue.invokeAndWait { window.setSize(800, 600) }
        val file = File(tmp.root, "position.properties")
        val end = System.currentTimeMillis() + 8000
        // The size may be written after setSize returns, so the test waits up to 8 s for the file
        // to hold the new height.
        while (!(file.isFile && file.readText().contains("height=600")) && System.currentTimeMillis() < end) Thread.sleep(200)
        val saved = java.util.Properties().apply { file.reader().use { load(it) } }
        // Sizes are stored as floats, so 800 is written as 800.0.
        assertEquals("800.0", saved.getProperty("width"))
        assertEquals("600.0", saved.getProperty("height"))
        assertNotNull(loadSavedPosition().first)
    }

    @Test
    fun closingWithATrayHidesTheWindow() {
        val window = startAndClose("closeToTray=true\n")
        Thread.sleep(500)
        assertFalse(window.isShowing)
        // The window is hidden, but the program did not ask to exit.
        assertEquals(1L, exited.count)
    }

    @Test
    fun closingWithoutHidingDisconnectsAndExits() {
        System.setProperty(ConnectionService.CORE_PROPERTY, "sh stubs/core.sh")
        // A connection is opened before start so the test can see that closing disconnects it.
        ConnectionService.connect("vless://exit-test")
        val window = startAndClose("closeToTray=false\n")
        assertTrue(exited.await(5, TimeUnit.SECONDS))
        assertEquals(ConnectionStatus.DISCONNECTED, ConnectionService.status().value)
        Thread.sleep(500)
        assertFalse(window.isShowing)
    }
}
