#!/bin/bash
# The start command (README "Start"): builds the app and its host, then boots the app in Robolectric
# with the backend stand-in and reads the host's lines from standard input (or -Dscript=<file>).
# usage: bash build/start.sh [-Dscript=<file>] [other -D options]
set -euo pipefail
cd "$(dirname "$0")/.."
mvn -q -B test-compile >&2
exec java --add-opens java.base/java.io=ALL-UNNAMED -Xmx3g -XX:TieredStopAtLevel=1 -Drobolectric.usePreinstrumentedJars=false -Djdk.net.hosts.file=stubs/server/hosts "$@" \
  -cp "$(cat target/start.classpath)" host.StartCommand
