#!/usr/bin/env bash
# Starts SChat for a person: the stand-in chat server and the MIDlet in MicroEmulator's window.
#   ./run.sh        build, start the stand-in (unless one listens on 9009), phone 1's window
#   ./run.sh 2      one more window, phone 2 (any name: 2, 3, bob...), to chat with phone 1
#   ./run.sh stop   end the windows, the stand-in and the Xvfb that this script started
# With no DISPLAY it starts Xvfb on :99; see the screen with: DISPLAY=:99 import -window root shot.png
# Each phone keeps its record stores (saved login, pictures) under target/run/<phone>/.
set -euo pipefail
cd "$(dirname "$0")"
run=target/run
phone=${1:-1}

stop_pid() { # $1 = pid file: ends the process it names, if it still runs
  if [[ -f $1 ]]; then kill "$(cat "$1")" 2>/dev/null || true; rm -f "$1"; fi
}

if [[ $phone == stop ]]; then
  for f in "$run"/*.pid; do [[ -e $f ]] && stop_pid "$f"; done
  exit 0
fi

listening() { (exec 3<>"/dev/tcp/127.0.0.1/$1") 2>/dev/null; }

if [[ $phone == 1 ]]; then
  mvn -q -B package -DskipTests
fi
[[ -f target/SChat.jar ]] || { echo "no target/SChat.jar: run ./run.sh first" >&2; exit 1; }
mkdir -p "$run"

if ! listening 9009; then
  java -cp target/test-classes ChatStandIn stubs/data > "$run/standin.log" 2>&1 &
  echo $! > "$run/standin.pid"
  for _ in $(seq 50); do listening 9009 && break; sleep 0.2; done
  listening 9009 || { echo "the stand-in did not start: see $run/standin.log" >&2; exit 1; }
  echo "stand-in: gateway 127.0.0.1:9009, session 9000, HTTP 8080 (log $run/standin.log)"
fi

if [[ -z ${DISPLAY:-} ]]; then
  export DISPLAY=:99
  if [[ ! -e /tmp/.X11-unix/X99 ]]; then
    Xvfb :99 -screen 0 1024x768x24 > "$run/xvfb.log" 2>&1 &
    echo $! > "$run/xvfb.pid"
    for _ in $(seq 50); do [[ -e /tmp/.X11-unix/X99 ]] && break; sleep 0.1; done
  fi
fi

# Each phone is a JVM of its own with its own home, so its record stores and window place are its own.
home=$PWD/$run/$phone
if [[ ! -f $home/.microemulator/config2.xml ]]; then
  mkdir -p "$home/.microemulator"
  n=$(ls -d "$run"/*/ 2>/dev/null | wc -l)
  echo "<config><windows><main><x>$(( (n - 1) * 240 ))</x><y>0</y></main></windows></config>" \
    > "$home/.microemulator/config2.xml"
fi
java -Duser.home="$home" -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=8080 \
  -cp "$(cat target/emulator.classpath)" org.microemu.app.Main \
  --appclasspath target/SChat.jar --propertiesjad target/SChat.jad SChatMIDlet \
  > "$run/phone-$phone.log" 2>&1 &
echo $! > "$run/phone-$phone.pid"
echo "phone $phone: MicroEmulator window on DISPLAY=$DISPLAY (log $run/phone-$phone.log)"
