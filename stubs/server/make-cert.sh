#!/bin/sh
# Stand-in for the app's backend server: makes the TLS key and certificate of its MQTT broker
# (broker.key / broker.crt in the data dir, DATA_DIR or stubs/server/data) and, when a path is
# given, a trust store holding that certificate for the app's MQTT client: type BKS with password
# 123456, as the app's MQTT client loads it. BKS needs the Bouncy Castle provider jar (BCPROV_JAR,
# or found in the local Maven repository); without it a PKCS12 store is written instead.
#   usage: sh make-cert.sh [trust-store-output-path]
# Names put in the certificate: localhost, 127.0.0.1 and CERT_HOSTS (comma list), which defaults
# to the host of MQTT_PUBLIC_HOST or SERVER_PUBLIC_URL, the address the app reaches this machine by.
set -eu
here=$(cd "$(dirname "$0")" && pwd)
data=${DATA_DIR:-$here/data}
out=${1:-}
pass=123456
mkdir -p "$data"

if [ ! -s "$data/broker.key" ] || [ ! -s "$data/broker.crt" ]; then
  hosts=${CERT_HOSTS:-${MQTT_PUBLIC_HOST:-$(echo "${SERVER_PUBLIC_URL:-}" | sed -E 's#^[a-z]+://([^/:]+).*#\1#')}}
  san="DNS:localhost,IP:127.0.0.1"
  for h in $(echo "$hosts" | tr ',' ' '); do
    case ",$san," in *":$h,"*) continue ;; esac
    case "$h" in
      *[!0-9.]*) san="$san,DNS:$h" ;;
      *) san="$san,IP:$h" ;;
    esac
  done
  openssl req -x509 -newkey rsa:2048 -nodes -days 3650 -sha256 -subj "/CN=${CERT_CN:-localhost}" \
    -addext "subjectAltName=$san" -addext "basicConstraints=critical,CA:TRUE" \
    -keyout "$data/broker.key" -out "$data/broker.crt" 2>/dev/null
  chmod 600 "$data/broker.key"
  echo "made $data/broker.crt ($san)" >&2
fi
[ -n "$out" ] || exit 0

jar=${BCPROV_JAR:-}
if [ -z "$jar" ]; then
  jar=$(find "${HOME}/.m2/repository/org/bouncycastle" -name 'bcprov-jdk*.jar' 2>/dev/null | sort -V | tail -n 1 || true)
fi
mkdir -p "$(dirname "$out")"
rm -f "$out"
if [ -n "$jar" ] && [ -f "$jar" ]; then
  keytool -importcert -noprompt -alias broker -file "$data/broker.crt" -keystore "$out" -storetype BKS -storepass "$pass" \
    -providerclass org.bouncycastle.jce.provider.BouncyCastleProvider -providerpath "$jar" >/dev/null
  echo "wrote BKS trust store $out (password $pass)" >&2
else
  keytool -importcert -noprompt -alias broker -file "$data/broker.crt" -keystore "$out" -storetype PKCS12 -storepass "$pass" >/dev/null
  echo "no Bouncy Castle jar found (set BCPROV_JAR): wrote PKCS12 trust store $out (password $pass); the app loads type BKS" >&2
fi
