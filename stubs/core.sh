#!/bin/sh
# Stand-in for the tunnel core that INCY starts with the selected config link as its last
# argument. It reports the link and runs until stopped; it tunnels nothing.
echo "core stand-in: running with $*"
while :; do sleep 1; done
