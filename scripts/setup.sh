#!/bin/bash
# One-time machine setup: Debian's aapt (1.x) for the resources, gcc for the JNI stand-in in stubs/,
# iputils-ping for the network scan's pings (PingBlaster runs the device's ping).
set -e
command -v aapt >/dev/null && command -v gcc >/dev/null && command -v ping >/dev/null && exit 0
export DEBIAN_FRONTEND=noninteractive
apt-get update -q >/dev/null
apt-get install -y -q aapt gcc iputils-ping >/dev/null
