#!/usr/bin/env python3
# INCY's tray on Wayland sessions, where Java has no tray: shows the icon (argv[1]) with the
# tooltip (argv[2]) and the menu through pystray, and prints each chosen item on standard output.
# Lines "connected 0|1" and "back 0|1" on standard input set the menu; it ends when input closes.
import sys
import threading

import pystray
from PIL import Image

state = {"connected": False, "back": False}


def item(name):
    return lambda icon, menu_item: print(name, flush=True)


icon = pystray.Icon("incy", Image.open(sys.argv[1]), sys.argv[2], pystray.Menu(
    pystray.MenuItem("Show", item("show"), default=True),
    pystray.MenuItem(lambda menu_item: "Disconnect" if state["connected"] else "Connect", item("toggle")),
    pystray.MenuItem("Back", item("back"), visible=lambda menu_item: state["back"]),
    pystray.MenuItem("Exit", item("exit"))))


def read_state():
    for line in sys.stdin:
        key, _, value = line.strip().partition(" ")
        state[key] = value == "1"
        icon.update_menu()
    icon.stop()


threading.Thread(target=read_state, daemon=True).start()
icon.run()
