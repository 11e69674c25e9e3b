package llc.itdev.incy.ui.viewmodel

// Created by main and handed on to the window body.
class AppRoot
