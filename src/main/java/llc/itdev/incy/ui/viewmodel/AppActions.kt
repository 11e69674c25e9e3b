package llc.itdev.incy.ui.viewmodel

// Fetched from Koin and handed on to the window body.
class AppActions
