/*
 * The window's pages as a back stack: the home page at the bottom, the add page on top of it.
 */
package llc.itdev.incy.ui.viewmodel

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

enum class Page { HOME, ADD }

/**
 * Holds the page stack; open pushes and back pops, and after each change publish copies the top
 * page, its title and whether back is possible into the flows.
 */
class NavigationState(private val strings: AppStrings) {
    private val stack = mutableListOf(Page.HOME)
    private val page = MutableStateFlow(Page.HOME)
    private val title = MutableStateFlow(titleOf(Page.HOME))
    private val canGoBack = MutableStateFlow(false)

    fun pageFlow(): StateFlow<Page> = page.asStateFlow()
    fun titleFlow(): StateFlow<String> = title.asStateFlow()
    fun canGoBackFlow(): StateFlow<Boolean> = canGoBack.asStateFlow()

    fun open(next: Page) {
        stack += next
        publish()
    }

    fun back() {
        // Calling back with only the home page left keeps the stack unchanged but still
        // republishes the same values.
        if (stack.size > 1) stack.removeAt(stack.lastIndex)
        publish()
    }

    /**
     * Any page other than HOME gets the add-content title.
     */
    private fun titleOf(p: Page) = if (p == Page.HOME) strings.homeTitle() else strings.addContentTitle()

    private fun publish() {
        page.value = stack.last()
        title.value = titleOf(stack.last())
        // After open(ADD) the stack is [HOME, ADD], so page is ADD and canGoBack is true; back()
        // returns it to [HOME] and false.
        canGoBack.value = stack.size > 1
    }
}
