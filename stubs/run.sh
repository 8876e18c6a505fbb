#!/usr/bin/env bash
# Starts NaviGate as a user would run it, with the stand-ins from stubs/: BlueCove's emulated
# Bluetooth device server, the GPS receiver stand-in (driving north, then east to the centre of
# München, PLZ 80331), the route server stand-in, then MicroEmulator (240x320) with the MIDlet.
# When the emulator window closes, the stand-ins are ended too.
# Usage: bash stubs/run.sh [GPS waypoints lat,lon ...]
set -euo pipefail
cd "$(dirname "$0")/.."
mvn -q -B -DskipTests compile dependency:build-classpath -Dmdep.outputFile=target/run-classpath.txt -Dmdep.includeScope=runtime
CP="target/classes:$(cat target/run-classpath.txt)"
BT="-Dbluecove.stack=emulator -Dbluecove.emu.rmiRegistryHost=localhost -Dbluecove.emu.rmiRegistryPort=8090"
pids=()
stop() {
    for ((i = ${#pids[@]} - 1; i >= 0; i--)); do kill "${pids[i]}" 2>/dev/null || true; done
    wait 2>/dev/null || true
}
trap stop EXIT
java -Dbluecove.emulator.properties=stubs/gpsreceiver/emulator.properties -cp "$CP" \
    com.intel.bluetooth.rmi.Server --port 8090 &
pids+=($!)
sleep 3
if [ $# -eq 0 ]; then set -- 48.125,11.55 48.13743,11.55 48.13743,11.57549; fi
java $BT -cp "$CP" gpsreceiver.GpsReceiver "$@" &
pids+=($!)
java -Djdk.net.hosts.file=stubs/routeserver/hosts -cp "$CP" routeserver.RouteServer &
pids+=($!)
sleep 2
java $BT -Djdk.net.hosts.file=stubs/routeserver/hosts -cp "$CP" org.microemu.app.Main \
    --resizableDevice 240 320 de.alvavex.jobn.navigate.NaviGate
