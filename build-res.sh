#!/bin/bash
# Called by Maven (generate-sources): unpacks the AARs that target/aar holds, puts their classes
# on the class path (androidx test AARs on the test class path), makes R with Debian's aapt and
# writes the test_config.properties through which Robolectric finds the app.
# Arguments: project dir, aar dir, classes dir, test-classes dir, framework-res.apk.
set -e
base="$1"; aars="$2"; classes="$3"; testClasses="$4"; framework="$5"
cd "$aars"
res=""; pkgs=""
for a in *.aar; do
  d="${a%.aar}"
  rm -rf "$d"; mkdir "$d"; (cd "$d" && unzip -qo "../$a")
  out="$classes"
  case "$d" in androidx*) out="$testClasses" ;; esac
  mkdir -p "$out"
  if [ -f "$d/classes.jar" ]; then (cd "$out" && unzip -qo "$aars/$d/classes.jar"); fi
  if [ "$out" = "$classes" ] && [ -d "$d/res" ] && [ -n "$(ls "$d/res")" ]; then
    res="$res -S $aars/$d/res"
    pkgs="$pkgs:$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | cut -d'"' -f2)"
  fi
done
cd "$base"
mkdir -p target/generated-sources/r
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $res \
  -A src/main/assets -I "$framework" --extra-packages "${pkgs#:}" \
  -J target/generated-sources/r -F target/resources.ap_
mkdir -p "$testClasses/com/android/tools"
cat > "$testClasses/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$base/target/resources.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_merged_assets=$base/src/main/assets
android_custom_package=com.torlanor.photoeditor
PROPS
