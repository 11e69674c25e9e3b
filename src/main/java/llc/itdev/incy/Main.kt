/*
 * The program's start: a Koin module that creates each shared object once, then the Compose
 * application with ApplicationContent.
 */
package llc.itdev.incy

import androidx.compose.ui.window.application

import llc.itdev.incy.data.local.PreferencesManager
import llc.itdev.incy.ui.viewmodel.AppActions
import llc.itdev.incy.ui.viewmodel.AppRoot
import llc.itdev.incy.ui.viewmodel.AppStrings
import llc.itdev.incy.ui.viewmodel.MainViewModel
import llc.itdev.incy.ui.viewmodel.NavigationState
import llc.itdev.incy.ui.viewmodel.SettingsStore
import llc.itdev.incy.ui.viewmodel.SyncManager

import org.koin.core.context.startKoin
import org.koin.dsl.module
import org.koin.java.KoinJavaComponent

/**
 * Each single binding is built once, on first request; get() fills the constructor parameters of
 * NavigationState and MainViewModel from the AppStrings and PreferencesManager bindings.
 */
val appModule = module {
    single { PreferencesManager() }
    single { AppStrings() }
    single { NavigationState(get()) }
    single { MainViewModel(get()) }
    single { SettingsStore() }
    single { AppActions() }
    single { SyncManager() }
}

fun main(args: Array<String>) {
    // Koin has to be started before the KoinJavaComponent lookup below, because that lookup needs
    // a started Koin context to find the binding.
    startKoin { modules(appModule) }
    val prefs = KoinJavaComponent.get<PreferencesManager>(PreferencesManager::class.java)
    val appRoot = AppRoot()
    // ApplicationContent returns an object that is then called at once with the application scope
    // this block receives.
    application { ApplicationContent(prefs, args, appRoot)(this) }
}
