/*
 * Classifies pasted text as one config link, several config links, a subscription URL, or unknown,
 * for the add page.
 */
package llc.itdev.incy.presentation.viewmodel

enum class ContentType(private val label: String) {
    SINGLE_CONFIG("CONFIG"),
    MULTIPLE_CONFIGS("CONFIGS"),
    SUBSCRIPTION("SUBSCRIPTION"),
    UNKNOWN("UNKNOWN");

    fun label() = label

    companion object {
        private val link = Regex("^[a-zA-Z][a-zA-Z0-9+.-]*://\\S+$")
        private val web = Regex("^https?://\\S+$", RegexOption.IGNORE_CASE)

        // a scheme://... link that is not a web address
        fun isConfigLink(line: String) = link.matches(line) && !web.matches(line)

        fun detect(text: String): ContentType {
            val lines = text.lines().map { it.trim() }.filter { it.isNotEmpty() }
            return when {
                lines.isEmpty() -> UNKNOWN
                lines.size == 1 && web.matches(lines[0]) -> SUBSCRIPTION
                !lines.all { isConfigLink(it) } -> UNKNOWN
                lines.size == 1 -> SINGLE_CONFIG
                else -> MULTIPLE_CONFIGS
            }
        }
    }
}
