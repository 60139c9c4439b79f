#!/usr/bin/env bash
# Starts the Eclipse IDE with the plug-in installed, from the p2 repository's bundle pool, and the
# cloud stand-in (stubs/CloudStandIn.java) beside it.
# Usage: ./start-ide.sh [workspace]    (default workspace: ~/zalvavel-workspace)
set -e
root=$(cd "$(dirname "$0")" && pwd)
workspace=$(mkdir -p "${1:-$HOME/zalvavel-workspace}" && cd "${1:-$HOME/zalvavel-workspace}" && pwd)
pool=$root/com.zalvavel.eclipse.repository/target/repository/plugins
[ -d "$pool" ] || mvn -q -f "$root/pom.xml" verify -DskipTests

# A fresh configuration each start; bundles shaped as folders are given unpacked.
run=$root/target/ide
rm -rf "$run"
mkdir -p "$run/configuration" "$workspace/.metadata"
bundles=""
for jar in "$pool"/*.jar; do
	name=$(basename "$jar" .jar)
	case $name in org.eclipse.osgi_*|org.eclipse.equinox.launcher_*) continue ;; esac
	if unzip -p "$jar" META-INF/MANIFEST.MF | tr -d '\r' | grep -q '^Eclipse-BundleShape: dir'; then
		unzip -q "$jar" -d "$run/$name"
		jar=$run/$name
	fi
	case $name in
		org.apache.felix.scr_*|org.eclipse.equinox.common_*|org.eclipse.equinox.event_*) start=@2:start ;;
		org.eclipse.core.runtime_*) start=@start ;;
		*) start= ;;
	esac
	bundles="$bundles${bundles:+,}reference:file:$jar$start"
done
cat > "$run/configuration/config.ini" <<INI
osgi.framework=file:$(ls "$pool"/org.eclipse.osgi_*.jar)
osgi.bundles=$bundles
osgi.bundles.defaultStartLevel=4
eclipse.application=org.eclipse.ui.ide.workbench
INI

# The secure storage (where the password is kept) and its master password stay with the workspace.
password_file=$workspace/.metadata/secure-storage-password
[ -s "$password_file" ] || head -c 32 /dev/urandom | base64 > "$password_file"

port=${CLOUD_STANDIN_PORT:-8480}
java "$root/stubs/CloudStandIn.java" "$port" demo demo-password &
standin=$!
trap 'kill $standin 2>/dev/null' EXIT
sleep 2
echo "Preferences > Mobile Cloud Login Settings: cloud 127.0.0.1:$port, username demo, password demo-password, HTTPS off"

java -Xmx1g -jar "$pool"/org.eclipse.equinox.launcher_*.jar -configuration "$run/configuration" \
	-data "$workspace" -consoleLog -clean \
	-eclipse.keyring "$workspace/.metadata/secure_storage" -eclipse.password "$password_file"
