#!/bin/bash
# Unpacks target/aars/*.aar, runs Debian aapt (R.java + target/app.ap_) and writes Robolectric's test_config.properties.
set -e
cd "$(dirname "$0")"
T=$PWD/target M=src/main/AndroidManifest.xml R=src/main/res
S=() P=()
mkdir -p target/aar target/classes target/generated-sources/r target/assets target/test-classes/com/android/tools
for a in target/aars/*.aar; do
  d=target/aar/$(basename "$a" .aar)
  rm -rf "$d"; unzip -qo "$a" -d "$d"; unzip -qo "$d/classes.jar" -d target/classes
  [ -n "$(find "$d/res" -type f 2>/dev/null)" ] || continue
  find "$d/res" -name '*.xml' -exec perl -pi -e 's/<id name=/<item type="id" name=/g; s/<attr format="[^"]*" name="android:/<attr name="android:/g; s/"\@id\//"\@+id\//g' {} +
  S+=(-S "$d/res") P+=($(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1))
done
aapt package -f -m --auto-add-overlay -M $M -S $R "${S[@]}" -I /usr/share/android-framework-res/framework-res.apk \
  -J target/generated-sources/r -F target/app.ap_ --extra-packages "$(IFS=:; echo "${P[*]}")"
printf '%s\n' "android_merged_manifest=$PWD/$M" "android_merged_resources=$PWD/$R" "android_merged_assets=$T/assets" \
  "android_resource_apk=$T/app.ap_" android_custom_package=com.evrorex.businessworldgobaldergisi \
  > target/test-classes/com/android/tools/test_config.properties
