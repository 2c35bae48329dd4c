#!/usr/bin/env bash
# Starts the connector here, the README's way: mosquitto and the broker-URL stand-in if they are not
# running, the install folders laid out under DSC_HOME (DSC.conf, the DLRMU stand-in and its two
# scanner files on first start), then com.zallaren.dsc.Main in the foreground.
# DSC_HOME stands for "C:\Program Files (x86)"; SERVER_ACCOUNT and SERVER_PASSWORD are what the
# stand-in server accepts, SERVER_PORT where it listens.
set -e
cd "$(dirname "$0")/.."
home="$(realpath -m "${DSC_HOME:-target/programfiles}")"
port="${SERVER_PORT:-8443}"
account="${SERVER_ACCOUNT:-demo-account}"
password="${SERVER_PASSWORD:-demo-password}"
keystore="$PWD/target/stub-keystore.p12"
listening() { (exec 3<>"/dev/tcp/127.0.0.1/$1") 2>/dev/null; }

mvn -q -B -DskipTests compile dependency:build-classpath -Dmdep.outputFile=target/classpath.txt

listening 1883 || mosquitto -d
if [ ! -f "$keystore" ]; then
	keytool -genkeypair -alias localhost -keyalg RSA -validity 3650 -dname CN=localhost \
		-ext san=dns:localhost -keystore "$keystore" -storetype PKCS12 -storepass changeit
fi
if ! listening "$port"; then
	nohup java stubs/BrokerUrlServer.java "$port" "$keystore" changeit "$account" "$password" \
		false:localhost:1883 > target/broker-url-server.log 2>&1 &
	for _ in $(seq 50); do listening "$port" && break; sleep 0.2; done
fi

conf="$home/42GearsDSC/DSC.conf"
if [ ! -f "$conf" ]; then
	mkdir -p "$(dirname "$conf")"
	printf 'serverDomain=localhost:%s\naccountID=%s\ngatewayPassword=%s\nenrollDummy=0\n' \
		"$port" "$account" "$password" > "$conf"
fi
tool="$home/DLSOPOS/DLRMU"
if [ ! -f "$tool/DLRMU.exe" ]; then
	mkdir -p "$tool"
	cp stubs/scanners/*.txt "$tool/"
fi
cp stubs/DLRMU.exe "$tool/DLRMU.exe"

exec java -Ddsc.programFiles="$home" -Djavax.net.ssl.trustStore="$keystore" \
	-Djavax.net.ssl.trustStorePassword=changeit -cp "target/classes:$(cat target/classpath.txt)" \
	com.zallaren.dsc.Main
