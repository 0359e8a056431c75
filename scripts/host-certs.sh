#!/bin/bash
# Run by Maven (generate-test-resources) for the payment host stand-in (stubs/hosts/payhost): writes
# into $1 (target/hosts) a three-certificate chain made with keytool (root, intermediate, server leaf;
# named as the private-CA checks of MySSLSocketFactoryCertValidate expect), the server's key store
# server.p12 (whole chain), the trust store truststore.p12 (root only) and the hosts file that maps
# the host names of environments 0 (dev) and 1 (integration, where the SSM login runs) to this
# machine. The tests' JVM gets the hosts file and the trust store through surefire's argLine.
# Nothing is kept between builds but target/ (remade when the names change).
set -e
d="$1"; pw=changeit
names="pos-dev.example messaging-dev.example dev.payserver.example dev-services.example servicios-d.gateway.example
  pos-int.example messaging-int.example int.payserver.example int-services.example servicios-i.gateway.example"
names=$(echo $names)
[ -f "$d/server.p12" ] && [ "$(cat "$d/hosts" 2>/dev/null)" = "127.0.0.1 localhost $names" ] && exit 0
rm -rf "$d"; mkdir -p "$d"; cd "$d"
kt() { keytool -storetype PKCS12 -storepass $pw "$@"; }
kt -genkeypair -keystore root.p12 -alias root -keyalg RSA -keysize 2048 -validity 3650 -ext bc:c \
  -dname "CN=LORLAVAN-AC-Raiz-C, OU=PKI, O=LORLAVAN"
kt -genkeypair -keystore ca.p12 -alias ca -keyalg RSA -keysize 2048 -validity 3650 -ext bc:c \
  -dname "CN=LORLAVAN-AC-Servidores-C1, OU=PKI, O=LORLAVAN"
kt -genkeypair -keystore server.p12 -alias server -keyalg RSA -keysize 2048 -validity 3650 \
  -dname "CN=pos-dev.example, OU=PKI, O=LORLAVAN"
kt -exportcert -rfc -keystore root.p12 -alias root > root.pem
kt -certreq -keystore ca.p12 -alias ca | kt -gencert -rfc -keystore root.p12 -alias root -validity 3650 \
  -ext bc:c=ca:true,pathlen:0 -ext ku:c=keyCertSign,cRLSign > ca.pem
san="ip:127.0.0.1,dns:localhost"; for n in $names; do san="$san,dns:$n"; done
kt -certreq -keystore server.p12 -alias server | kt -gencert -rfc -keystore ca.p12 -alias ca -validity 3650 \
  -ext san=$san -ext eku=serverAuth -ext ku:c=digitalSignature,keyEncipherment > server.pem
cat root.pem ca.pem server.pem > chain.pem
kt -importcert -noprompt -keystore server.p12 -alias server -file chain.pem > /dev/null
kt -importcert -noprompt -keystore truststore.p12 -alias root -file root.pem > /dev/null
echo "127.0.0.1 localhost $names" > hosts
rm -f root.p12 ca.p12 ./*.pem
