/*
 * Gives composables the shared AppStrings through a composition local whose default is Koin's
 * single instance.
 */
package llc.itdev.incy.presentation.i18n

import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.staticCompositionLocalOf

import llc.itdev.incy.ui.viewmodel.AppStrings

import org.koin.java.KoinJavaComponent

object AppLocale {
    // the program's AppStrings from Koin
    private val strings = staticCompositionLocalOf { KoinJavaComponent.get<AppStrings>(AppStrings::class.java) }

    /**
     * Reading this local with no provider evaluates the default, so Koin must already be started
     * by then.
     */
    fun localStrings(): ProvidableCompositionLocal<AppStrings> = strings
}
