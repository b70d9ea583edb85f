#!/bin/bash
# Unpack every target/libs/*.aar, put its classes.jar into target/classes (compile + test classpath),
# then run aapt over the app's res and every library's res, generating R for the app and each library package;
# library assets go into the resource APK.
set -euo pipefail
cd "$(dirname "$0")"
mkdir -p target/classes target/generated-sources/r target/res-out
S=() P=() A=()
for aar in target/libs/*.aar; do
  d=${aar%.aar}; rm -rf "$d"; mkdir -p "$d"; (cd "$d" && jar xf ../"${aar##*/}")
  [ -f "$d/classes.jar" ] && (cd target/classes && jar xf ../../"$d/classes.jar")
  [ -d "$d/res" ] && S+=(-S "$d/res")
  [ -d "$d/assets" ] && A+=(-A "$d/assets")
  [ -s "$d/R.txt" ] && P+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done
rm -rf target/classes/META-INF
# aapt 1 rejects a format on android: attrs inside <declare-styleable> (constraintlayout 2.x has 4 of them)
sed -i -E 's/<attr format="[^"]*" name="android:/<attr name="android:/g' target/libs/*/res/values/values.xml
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${S[@]}" "${A[@]}" \
  --extra-packages "$(IFS=:; echo "${P[*]}")" -J target/generated-sources/r \
  -I /usr/share/android-framework-res/framework-res.apk -F target/res-out/resources.ap_
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_custom_package=fave.salon.favestylist\n' \
  "$PWD/target/res-out/resources.ap_" "$PWD/src/main/AndroidManifest.xml" > target/res-out/test_config.properties
