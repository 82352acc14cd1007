#!/usr/bin/env bash
# The XMPP server of the video call: Debian's prosody on loopback, as the app's XmppConnector needs it:
# STARTTLS required (a self-signed certificate for the virtual host, which the test JVM trusts through
# DIR/truststore.p12: the JDK's CA certificates plus this one), c2s on 127.0.0.1:PORT, in-band registration
# (loopback only) through which the stand-ins make the accounts: the stand-in backend service one for each
# user it creates (StandInServer.xmppAccount), the robot stand-in its own (StandInRobot).
# Usage: tools/xmpp-server.sh [start|stop]   (env XMPP_DIR=/tmp/dsmn-xmpp, XMPP_DOMAIN=localhost, XMPP_PORT=5222)
# Installs prosody when missing (as root). A running server of the same DIR is left as it is.
set -euo pipefail
DIR=${XMPP_DIR:-/tmp/dsmn-xmpp}
DOMAIN=${XMPP_DOMAIN:-localhost}
PORT=${XMPP_PORT:-5222}
PID=$DIR/prosody.pid

if [ "${1:-start}" = stop ]; then
    [ -f "$PID" ] && kill "$(cat "$PID")" 2>/dev/null || true
    exit 0
fi
if [ -f "$PID" ] && kill -0 "$(cat "$PID")" 2>/dev/null; then
    echo "prosody already running (pid $(cat "$PID")) on 127.0.0.1:$PORT"
    exit 0
fi
if ! command -v prosody >/dev/null; then
    DEBIAN_FRONTEND=noninteractive apt-get install -y -q prosody
    # the package's own service (system config) is not used
    { systemctl stop prosody || service prosody stop || true; } >/dev/null 2>&1
fi
mkdir -p "$DIR/data"

if [ ! -f "$DIR/$DOMAIN.crt" ]; then
    openssl req -x509 -newkey rsa:2048 -nodes -days 3650 -subj "/CN=$DOMAIN" -addext "subjectAltName=DNS:$DOMAIN" \
        -keyout "$DIR/$DOMAIN.key" -out "$DIR/$DOMAIN.crt" 2>/dev/null
    rm -f "$DIR/truststore.p12"
fi
if [ ! -f "$DIR/truststore.p12" ]; then
    JAVA=$(readlink -f "$(command -v java)")
    keytool -importkeystore -noprompt -srckeystore "$(dirname "$JAVA")/../lib/security/cacerts" -srcstorepass changeit \
        -destkeystore "$DIR/truststore.p12" -deststoretype PKCS12 -deststorepass changeit >/dev/null 2>&1
    keytool -importcert -noprompt -alias "xmpp-$DOMAIN" -file "$DIR/$DOMAIN.crt" \
        -keystore "$DIR/truststore.p12" -storepass changeit >/dev/null
fi

cat > "$DIR/prosody.cfg.lua" <<EOF
-- written by tools/xmpp-server.sh
pidfile = "$PID"
data_path = "$DIR/data"
log = { info = "$DIR/prosody.log", error = "$DIR/prosody.err" }
run_as_root = true
interfaces = { "127.0.0.1" }
c2s_ports = { $PORT }
modules_enabled = { "roster", "saslauth", "tls", "disco", "ping", "register", "posix" }
modules_disabled = { "s2s", "offline" }
c2s_require_encryption = true
allow_registration = true
min_seconds_between_registrations = 0
authentication = "internal_hashed"
certificates = "$DIR"
ssl = { key = "$DIR/$DOMAIN.key", certificate = "$DIR/$DOMAIN.crt" }
VirtualHost "$DOMAIN"
EOF

: > "$DIR/prosody.err"
prosody -D --config "$DIR/prosody.cfg.lua"
for _ in $(seq 50); do
    if grep -q 'Failed to open server port' "$DIR/prosody.err"; then
        kill "$(cat "$PID")" 2>/dev/null || true
        echo "port $PORT is taken by another server; stop it or set XMPP_PORT (and -Ddsmn.xmpp.port)" >&2
        exit 1
    fi
    if [ -f "$PID" ] && (exec 3<>"/dev/tcp/127.0.0.1/$PORT") 2>/dev/null; then
        echo "prosody on 127.0.0.1:$PORT, domain $DOMAIN, truststore $DIR/truststore.p12"
        exit 0
    fi
    sleep 0.2
done
echo "prosody did not start: see $DIR/prosody.err" >&2
exit 1
