#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aars (classes into target/classes, res/ for aapt),
# then runs aapt: R.java for the app, its two other packages and every AAR package, the resource
# apk, and the test_config.properties through which Robolectric finds them.
set -euo pipefail
framework="$1"
root=$(pwd)
t="$root/target"
mkdir -p "$t/classes" "$t/aar" "$t/generated-sources/r" "$t/classes/com/android/tools"
res_args=()
[ -d "$root/src/main/assets" ] && res_args+=(-A "$root/src/main/assets")
packages="com.quataren.common:com.quataren.gstonechat"
for aar in "$t"/aars/*.aar; do
  [ -e "$aar" ] || continue
  name=$(basename "$aar" .aar)
  dir="$t/aar/$name"
  if [ ! -d "$dir" ] || [ "$aar" -nt "$dir" ]; then
    rm -rf "$dir"; mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
  fi
  [ -f "$dir/classes.jar" ] && { unzip -qq -o "$dir/classes.jar" -d "$t/classes" -x 'META-INF/*' || [ $? -eq 11 ]; }
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args+=(-S "$dir/res")
    packages="$packages:$pkg"
  fi
done
aapt package -f -m --auto-add-overlay \
  -M "$root/src/main/AndroidManifest.xml" \
  -S "$root/src/main/res" "${res_args[@]}" \
  -I "$framework" \
  --extra-packages "$packages" \
  -J "$t/generated-sources/r" \
  -F "$t/resources.ap_"
cat > "$t/classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_resource_apk=$t/resources.ap_
android_custom_package=com.quataren.exp
PROPS
