#!/bin/sh
# Network namespace for the device stand-in (StubDevice.java next to this file), written for this
# project's tests. The app binds the same UDP ports it sends to, so the stand-in cannot share the
# app's namespace: it gets its own, joined to the root namespace by a veth pair.
#   root namespace  kdev0 10.43.0.1/24  (the phone; point the app at -Dkonnect.device=10.43.0.2)
#   konnect-dev     kdev1 10.43.0.2/24  (the device)
# Usage (as root; installs nothing):
#   netns.sh up              create namespace and link if missing, set addresses, bring all up
#   netns.sh down            remove them
#   netns.sh run ARGS...     up, then run the stand-in in the namespace from the project root
#                            (class path target/classes, or $DEVICE_CLASSPATH when set)
set -e

NS=konnect-dev
ROOT=$(cd "$(dirname "$0")/../.." && pwd)

up() {
    ip netns list | awk '{print $1}' | grep -qx "$NS" || ip netns add "$NS"
    if ! ip -n "$NS" link show kdev1 >/dev/null 2>&1; then
        ip link del kdev0 2>/dev/null || true
        ip link del kdev1 2>/dev/null || true
        ip link add kdev0 type veth peer name kdev1
        ip link set kdev1 netns "$NS"
    fi
    ip addr replace 10.43.0.1/24 dev kdev0
    ip link set kdev0 up
    ip -n "$NS" addr replace 10.43.0.2/24 dev kdev1
    ip -n "$NS" link set kdev1 up
    ip -n "$NS" link set lo up
}

down() {
    ip link del kdev0 2>/dev/null || true
    ip netns list | awk '{print $1}' | grep -qx "$NS" && ip netns del "$NS"
    return 0
}

case "$1" in
    up) up ;;
    down) down ;;
    run)
        shift
        up
        cd "$ROOT"
        exec ip netns exec "$NS" java -cp "${DEVICE_CLASSPATH:-target/classes}" device.StubDevice "$@"
        ;;
    *)
        echo "usage: $0 up | down | run [--no-info] [--sn SERIAL] [--dir CONFIG_DIR]" >&2
        exit 2
        ;;
esac
