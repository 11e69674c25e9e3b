/*
 * Serves subscription bodies from a local HTTP server, then checks how pasted text is classified
 * and how fetched bodies become lists of links. JUnit makes a new instance for each test, so each
 * test gets its own server on a free port, stopped afterwards.
 */
package llc.itdev.incy

import java.io.IOException
import java.net.InetSocketAddress
import java.util.Base64

import com.sun.net.httpserver.HttpServer

import llc.itdev.incy.presentation.viewmodel.ContentType
import llc.itdev.incy.ui.viewmodel.SyncManager

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test

class SubscriptionTest {
    /**
     * Port 0 lets the system pick a free port. The /plain path mixes links with a non-link line,
     * /base64 encodes its lines, and any other path gets a 404 with an empty body.
     */
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        createContext("/") { ex ->
            val body = when (ex.requestURI.path) {
                "/plain" -> "vless://a\nnot a link\ntrojan://b\n"
                "/base64" -> Base64.getEncoder().encodeToString("ss://c\nvmess://d".toByteArray())
                else -> null
            }
            // A length of 0 sends the body chunked, with no length given.
            ex.sendResponseHeaders(if (body == null) 404 else 200, 0)
            ex.responseBody.use { it.write(body.orEmpty().toByteArray()) }
        }
        start()
    }

    private fun url(path: String) = "http://127.0.0.1:${server.address.port}$path"

    @After fun stop() = server.stop(0)

    @Test
    fun detectsTheContentType() {
        assertEquals(ContentType.SINGLE_CONFIG, ContentType.detect(" vless://x@h:443 "))
        // Blank lines between links are skipped.
        assertEquals(ContentType.MULTIPLE_CONFIGS, ContentType.detect("vless://x\n\nss://y"))
        // The scheme is matched regardless of case.
        assertEquals(ContentType.SUBSCRIPTION, ContentType.detect("HTTPS://example.org/sub"))
        // A non-link line makes the text unknown, and so do two subscription URLs.
        assertEquals(ContentType.UNKNOWN, ContentType.detect("vless://x\nhello"))
        assertEquals(ContentType.UNKNOWN, ContentType.detect("http://a\nhttp://b"))
        assertEquals(ContentType.UNKNOWN, ContentType.detect("  "))
    }

    @Test
    fun fetchesPlainAndBase64Subscriptions() {
        // The non-link line in the plain body is dropped.
        assertEquals(listOf("vless://a", "trojan://b"), SyncManager().fetch(url("/plain")))
        assertEquals(listOf("ss://c", "vmess://d"), SyncManager().fetch(url("/base64")))
    }

    @Test(expected = IOException::class)
    fun aFailedFetchThrows() {
        SyncManager().fetch(url("/missing"))
    }
}
