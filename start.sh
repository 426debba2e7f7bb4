#!/bin/sh
# Starts the app the way its host does: the server stand-in on this machine and the device
# stand-in in its network namespace (stubs/device/netns.sh, as root), then Robolectric creates
# AppManager and the launcher, Loading, which goes on to Home (StartApp). The screen is saved to
# target/screen.png and its texts are printed.
set -e
cd "$(dirname "$0")"
PORT=${PORT:-8080}
mvn -q -B compile
ANDROID_ALL=$HOME/.m2/repository/org/robolectric/android-all/15-robolectric-14663667-2/android-all-15-robolectric-14663667-2.jar
java -cp "target/classes:$ANDROID_ALL" server.StubServer "$PORT" &
SERVER=$!
sh stubs/device/netns.sh run --sn KNT0001 &
DEVICE=$!
trap 'kill $SERVER $DEVICE' EXIT
sleep 3
mvn -q -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false \
    -Dkonnect.host=http://127.0.0.1:$PORT -Dkonnect.device=10.43.0.2
