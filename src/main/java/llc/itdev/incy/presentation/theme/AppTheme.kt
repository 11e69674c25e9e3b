/*
 * The app's fixed light palette, offered to composables through a composition local that defaults
 * to a new AppColors.
 */
package llc.itdev.incy.presentation.theme

import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.graphics.Color

/**
 * Each colour is a function returning a constant ARGB value; ScreenHost maps accent, background,
 * surface and error into the Material colour scheme.
 */
class AppColors {
    fun background() = Color(0xFFF5F7FA)
    fun surface() = Color.White
    fun textPrimary() = Color(0xFF1B1F24)
    fun textSecondary() = Color(0xFF555E68)
    fun textHint() = Color(0xFF8A939C)
    fun accent() = Color(0xFF2F80ED)
    fun border() = Color(0xFFCBD2D9)
    fun success() = Color(0xFF1E8E4E)
    fun error() = Color(0xFFD93025)
}

object AppTheme {
    private val colors = staticCompositionLocalOf { AppColors() }

    fun localColors(): ProvidableCompositionLocal<AppColors> = colors
}
