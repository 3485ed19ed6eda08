#!/usr/bin/env bash
# Starts the backend stand-in (stubs/server.py), runs the app against it (MainActivity under
# Robolectric, through src/test/.../Launcher.kt), prints its screens, then stops the server.
# Usage: bash stubs/start.sh [username password]
set -eu
cd "$(dirname "$0")/.."
port=${BOP_PORT:-8765}
python3 stubs/server.py "$port" 2>/dev/null &
trap 'kill $!' EXIT
mvn -B -q test -Dtest=Launcher -Dbop.api="http://127.0.0.1:$port/v1/bop/" -Dbop.user="${1:-}" -Dbop.password="${2:-}"
