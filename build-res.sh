#!/usr/bin/env bash
# Runs at generate-sources: unpacks the classes of each AAR into target/classes, then aapt compiles
# src/main/res (with the drag-sort list view's own resources) and writes R for the app's packages.
set -euo pipefail
target=$1
framework=$2
mkdir -p "$target/classes" "$target/aar-res" "$target/generated-sources/r" "$target/test-classes/com/android/tools"
for aar in "$target"/aar/*.aar; do
  name=$(basename "$aar" .aar)
  dir="$target/aar-res/$name"
  rm -rf "$dir" && mkdir -p "$dir"
  (cd "$dir" && jar xf "$aar")
  if [ -f "$dir/classes.jar" ]; then (cd "$target/classes" && jar xf "$dir/classes.jar"); fi
done
rm -rf "$target/classes/META-INF"
dslv=$(ls -d "$target"/aar-res/drag-sort-listview-*/res)
aapt package -f -m --auto-add-overlay \
  -J "$target/generated-sources/r" \
  -M src/main/AndroidManifest.xml \
  -S src/main/res -S "$dslv" \
  -I "$framework" \
  --extra-packages de.beltano.circlelauncher.base:com.mobeta.android.dslv \
  -F "$target/circlelauncher.ap_"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$target/circlelauncher.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=de.beltano.circlelauncher
PROPS
