#!/usr/bin/env bash
# Makes, once per build tree, the key the backend stand-in serves https with (one certificate
# naming every host in stubs/hosts) and a trust store holding its certificate, which the JVM is
# given through javax.net.ssl.trustStore.
set -euo pipefail
t=target
[ -f "$t/backend.p12" ] && [ -f "$t/backend-trust.p12" ] && exit 0
mkdir -p "$t"
san=$(awk '!/^#/ && NF >= 2 { for (i = 2; i <= NF; i++) printf "%sdns:%s", (n++ ? "," : ""), $i }' stubs/hosts)
rm -f "$t/backend.p12" "$t/backend-trust.p12" "$t/backend.cer"
keytool -genkeypair -alias backend -keyalg RSA -keysize 2048 -validity 3650 \
  -dname "CN=backend stand-in" -ext "SAN=$san" \
  -keystore "$t/backend.p12" -storetype PKCS12 -storepass changeit -keypass changeit >/dev/null
keytool -exportcert -alias backend -keystore "$t/backend.p12" -storepass changeit -file "$t/backend.cer" >/dev/null
keytool -importcert -noprompt -alias backend -file "$t/backend.cer" \
  -keystore "$t/backend-trust.p12" -storetype PKCS12 -storepass changeit >/dev/null
