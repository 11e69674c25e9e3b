package llc.itdev.incy.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.staticCompositionLocalOf

import llc.itdev.incy.presentation.theme.AppTheme

// the title given to the nearest ScreenHost; the tray shows it as its tooltip
val LocalScreenTitle = staticCompositionLocalOf { "" }

// The app's theme around content, with no layout of its own.
@Composable
fun ScreenHost(title: String, content: @Composable () -> Unit) {
    val colors = AppTheme.localColors().current
    MaterialTheme(
        colorScheme = lightColorScheme(
            primary = colors.accent(),
            background = colors.background(),
            surface = colors.surface(),
            error = colors.error(),
        ),
    ) {
        CompositionLocalProvider(LocalScreenTitle provides title, content = content)
    }
}
