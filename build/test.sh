#!/usr/bin/env bash
# Builds the app and runs its tests on a clean checkout; installs aapt and the framework resources first where missing.
set -euo pipefail
cd "$(dirname "$0")/.."
if ! command -v aapt >/dev/null || [ ! -f /usr/share/android-framework-res/framework-res.apk ]; then
  SUDO=; [ "$(id -u)" -eq 0 ] || SUDO=sudo
  $SUDO apt-get update -qq && $SUDO apt-get install -y -qq aapt android-framework-res
fi
mvn -B -q test "$@"
