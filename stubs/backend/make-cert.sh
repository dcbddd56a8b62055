#!/bin/sh
# Build step of the backend stand-in (not part of the app): makes one certificate whose SAN lists every host
# named in src/main/java (server.p12, used by the stand-in to terminate TLS) and a trust store holding it
# (truststore.p12, given to the test JVM as javax.net.ssl.trustStore). Usage: make-cert.sh <basedir> <outdir>
set -e
src="$1/src/main/java"; out="$2"; pass=changeit
mkdir -p "$out"
grep -rhoE 'https?://[A-Za-z0-9.-]+' "$src" | sed -E 's#^https?://##' | tr 'A-Z' 'a-z' | sort -u > "$out/hosts.new"
if [ -f "$out/truststore.p12" ] && [ -f "$out/server.p12" ] && cmp -s "$out/hosts.new" "$out/hosts.txt"; then
  rm "$out/hosts.new"; exit 0
fi
mv "$out/hosts.new" "$out/hosts.txt"
san=$(sed 's/^/dns:/' "$out/hosts.txt" | paste -sd, -)
rm -f "$out/server.p12" "$out/truststore.p12" "$out/standin.cer"
keytool -genkeypair -alias standin -keyalg RSA -keysize 2048 -validity 3650 -dname "CN=backend stand-in" \
  -ext "SAN=$san" -keystore "$out/server.p12" -storetype PKCS12 -storepass $pass -keypass $pass
keytool -exportcert -rfc -alias standin -keystore "$out/server.p12" -storepass $pass -file "$out/standin.cer"
keytool -importcert -noprompt -alias standin -file "$out/standin.cer" -keystore "$out/truststore.p12" \
  -storetype PKCS12 -storepass $pass
echo "stand-in certificate: $(wc -l < "$out/hosts.txt") hosts"
