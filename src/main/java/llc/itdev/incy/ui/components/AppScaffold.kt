package llc.itdev.incy.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

import llc.itdev.incy.presentation.theme.AppTheme
import llc.itdev.incy.ui.viewmodel.AppRoot

// The screens' background; their strings and colours come from AppLocale's and AppTheme's locals.
@Composable
fun AppScaffold(root: AppRoot, startMinimized: Boolean, content: @Composable () -> Unit) {
    Box(Modifier.fillMaxSize().background(AppTheme.localColors().current.background())) { content() }
}
