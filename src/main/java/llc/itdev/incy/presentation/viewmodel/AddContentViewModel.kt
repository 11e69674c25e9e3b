/*
 * The add page's state: the text, its detected type, and submit, which saves config links, or the
 * links a subscription brings, to the saved configs off the UI thread.
 */
package llc.itdev.incy.presentation.viewmodel

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

import llc.itdev.incy.data.local.PreferencesManager
import llc.itdev.incy.ui.viewmodel.SyncManager

/**
 * By default the scope runs on IO threads with a SupervisorJob, so one failed submission does not
 * cancel the scope for later ones.
 */
class AddContentViewModel(
    private val prefs: PreferencesManager,
    private val sync: SyncManager,
    private val scope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.IO),
) {
    private val text = MutableStateFlow("")
    private val contentType = MutableStateFlow(ContentType.UNKNOWN)
    private val loading = MutableStateFlow(false)
    private val result = MutableStateFlow<Result<String>?>(null)

    fun text(): StateFlow<String> = text.asStateFlow()
    fun contentType(): StateFlow<ContentType> = contentType.asStateFlow()
    fun isLoading(): StateFlow<Boolean> = loading.asStateFlow()
    fun result(): StateFlow<Result<String>?> = result.asStateFlow()

    /**
     * The type is recomputed on every edit, so submit always sees the type of the current text.
     */
    fun updateText(value: String) {
        text.value = value
        contentType.value = ContentType.detect(value)
    }

    fun clearResult() {
        result.value = null
    }

    /**
     * Calls made while a submission is loading are ignored; the trimmed text and its type are
     * captured before launch, so later edits do not affect this submission.
     */
    fun submit() {
        if (loading.value) return
        loading.value = true
        val input = text.value.trim()
        val type = contentType.value
        scope.launch {
            // Every failure, including UNKNOWN, becomes a failed Result that carries its message,
            // and loading is cleared after either outcome.
            result.value = runCatching {
                val links = when (type) {
                    // Fetch errors are rewrapped with a readable message, and an empty link list
                    // is also treated as a failure rather than adding nothing.
                    ContentType.SUBSCRIPTION -> try {
                        sync.fetch(input)
                    } catch (e: Exception) {
                        throw Exception("Could not fetch the subscription: ${e.message ?: e}")
                    }.ifEmpty { throw Exception("The subscription holds no config links") }
                    // Config text is split into lines; addConfigs trims them, drops blank lines
                    // and links already saved, and counts only new ones, so three lines with one
                    // already saved gives "Added 2 configs".
                    ContentType.UNKNOWN -> throw Exception("Not a config link or subscription URL")
                    else -> input.lines()
                }
                "Added ${prefs.addConfigs(links)} configs"
            }
            // Cleared after result is set, so a new submission is accepted only once this one's
            // outcome is published.
            loading.value = false
        }
    }
}
