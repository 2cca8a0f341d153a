#!/bin/sh
# Installs what the resource step needs (Debian's aapt and the framework resources it links against).
if ! command -v aapt >/dev/null || [ ! -f /usr/share/android-framework-res/framework-res.apk ]; then
    SUDO=$([ "$(id -u)" = 0 ] || echo sudo)
    $SUDO apt-get update -q && $SUDO apt-get install -y -q aapt android-framework-res
fi
