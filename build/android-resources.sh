#!/usr/bin/env bash
# Unpacks the AAR libraries that Maven copied, puts their classes on the class path, makes R and
# the resource table with Debian's aapt, tells Robolectric where they are, and makes the stand-in
# server's localhost certificate. Run by the build (exec-maven-plugin) with the target folder.
set -euo pipefail
target=$1
root=$(cd "$(dirname "$0")/.." && pwd)
res_args=()
packages=()
for aar in "$target"/aars/*.aar; do
  dir=${aar%.aar}
  rm -rf "$dir" && mkdir -p "$dir" && unzip -oq "$aar" -d "$dir"
  [ -f "$dir/classes.jar" ] && unzip -oq "$dir/classes.jar" -d "$target/classes"
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
  fi
done
mkdir -p "$target/generated-sources/r"
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M "$root/src/main/AndroidManifest.xml" -S "$root/src/main/res" "${res_args[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$target/generated-sources/r" \
  -F "$target/resources.ap_" --extra-packages "$extra"

mkdir -p "$target/test-classes/com/android/tools"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$target/resources.ap_
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_custom_package=com.briretix.hr.userentryappmobile
PROPS

store="$target/stub-server"
if [ ! -f "$store/truststore.p12" ]; then
  mkdir -p "$store"
  keytool -genkeypair -alias localhost -keyalg RSA -keysize 2048 -validity 3650 -dname CN=localhost \
    -ext SAN=dns:localhost -keystore "$store/server.p12" -storetype PKCS12 -storepass changeit -keypass changeit
  keytool -exportcert -alias localhost -keystore "$store/server.p12" -storepass changeit -file "$store/localhost.cer"
  keytool -importcert -noprompt -alias localhost -file "$store/localhost.cer" -keystore "$store/truststore.p12" \
    -storetype PKCS12 -storepass changeit
fi
