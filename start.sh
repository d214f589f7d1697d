#!/usr/bin/env bash
# Starts the app: builds it, then runs AppLauncher, which starts the stand-in backend of stubs/ on
# ports 80 and 8090 (run as root) and the app in Robolectric, the Android host here, from its
# launcher; it prints the screens it passes and the texts of the one it reaches, and writes a PNG.
set -euo pipefail
cd "$(dirname "$0")"
mvn -B -q -DskipTests test-compile dependency:build-classpath -Dmdep.outputFile=target/cp.txt
exec java -Drobolectric.usePreinstrumentedJars=false -Djdk.net.hosts.file=stubs/hosts \
  -cp "target/test-classes:target/classes:$(cat target/cp.txt)" \
  com.velbeno.alpha.ningxia.start.AppLauncher "${1:-target/start.png}"
