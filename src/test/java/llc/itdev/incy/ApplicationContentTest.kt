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
    private val exited = CountDownLatch(1)
    private var app: ApplicationScope? = null

    @Before fun koin() {
        System.setProperty("incy.home", tmp.root.path)
        startKoin { modules(appModule) }
    }

    @After fun stop() {
        app?.exitApplication()
        stopKoin()
    }

    // starts the program's content with these settings and sends the shown window a close request
    private fun startAndClose(settings: String): Window {
        File(tmp.root, PreferencesManager.SETTINGS_FILE).writeText(settings)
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
        while (window == null && System.currentTimeMillis() < end) {
            Thread.sleep(100)
            window = Window.getWindows().firstOrNull { it is ComposeWindow && it.isShowing }
        }
        EventQueue.invokeAndWait { window!!.dispatchEvent(WindowEvent(window, WindowEvent.WINDOW_CLOSING)) }
        return window!!
    }

    @Test
    fun closingWithATrayHidesTheWindow() {
        val window = startAndClose("closeToTray=true\n")
        Thread.sleep(500)
        assertFalse(window.isShowing)
        assertEquals(1L, exited.count)
    }

    @Test
    fun closingWithoutHidingDisconnectsAndExits() {
        System.setProperty(ConnectionService.CORE_PROPERTY, "sh stubs/core.sh")
        ConnectionService.connect("vless://exit-test")
        val window = startAndClose("closeToTray=false\n")
        assertTrue(exited.await(5, TimeUnit.SECONDS))
        assertEquals(ConnectionStatus.DISCONNECTED, ConnectionService.status().value)
        Thread.sleep(500)
        assertFalse(window.isShowing)
    }
}
