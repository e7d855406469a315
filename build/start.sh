#!/usr/bin/env bash
# Starts the app as Android would, in Robolectric, with Trumpet's content host stand-in running:
# opens the manifest's MAIN/LAUNCHER activity (and the screen it hands on to), saves a screenshot
# of the screen that shows and prints which screen it is. Usage: build/start.sh [screenshot.png]
set -euo pipefail
cd "$(dirname "$0")/.."
shot=$(realpath -m "${1:-target/start-screen.png}")
mkdir -p target
log=target/start.log
if mvn -B -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false -Dstart.screenshot="$shot" >"$log" 2>&1; then
  grep -E '^(Trumpet content host|Launcher|Screen showing|Screenshot):' "$log"
else
  cat "$log"
  exit 1
fi
