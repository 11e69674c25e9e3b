/*
 * Fetches a subscription: its body is config links one a line, or the same list in base64.
 */
package llc.itdev.incy.ui.viewmodel

import java.io.IOException
import java.net.URI
import java.net.http.HttpClient
import java.net.http.HttpRequest
import java.net.http.HttpResponse
import java.time.Duration
import java.util.Base64

import llc.itdev.incy.presentation.viewmodel.ContentType

class SyncManager {
    private val client = HttpClient.newBuilder()
        .connectTimeout(Duration.ofSeconds(10))
        .followRedirects(HttpClient.Redirect.NORMAL)
        .build()

    // The subscription's config links; throws IOException when it cannot be fetched.
    fun fetch(url: String): List<String> {
        val request = HttpRequest.newBuilder(URI(url.trim())).timeout(Duration.ofSeconds(20)).build()
        val response = client.send(request, HttpResponse.BodyHandlers.ofString())
        if (response.statusCode() !in 200..299) throw IOException("HTTP ${response.statusCode()}")
        val body = response.body().trim()
        return links(body).ifEmpty {
            val decoded = try {
                String(Base64.getMimeDecoder().decode(body.replace('-', '+').replace('_', '/')))
            } catch (_: IllegalArgumentException) {
                ""
            }
            links(decoded)
        }
    }

    private fun links(text: String) = text.lines().map { it.trim() }.filter { ContentType.isConfigLink(it) }
}
