#!/usr/bin/env bash
# Puts the androidx AARs' classes on the class path and links the app's resources with theirs through
# Debian's aapt: R classes into <build dir>/generated-sources/r, the linked resources into
# <build dir>/resources.ap_, and Robolectric's test_config.properties pointing at them.
# Run by Maven (generate-sources) with the build directory as its argument.
set -euo pipefail
cd "$(dirname "$0")/.."
root=$PWD t=${1:-$PWD/target}
rm -rf "$t/aar" "$t/generated-sources/r"
mkdir -p "$t/aar" "$t/generated-sources/r" "$t/classes" "$t/test-classes/com/android/tools"
res=() pkgs=()
for a in "$t"/aar-all/*.aar; do
  n=$(basename "$a" .aar) d="$t/aar/$(basename "$a" .aar)"
  mkdir -p "$d" && unzip -qo "$a" -d "$d"
  dest="$t/test-classes"; [ -f "$t/aar-main/$n.aar" ] && dest="$t/classes"
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$dest" -x 'META-INF/*' 2>/dev/null || true
  [ -f "$t/aar-main/$n.aar" ] && [ -d "$d/res" ] || continue
  # aapt v1 wants <item type="id"> where some AARs write <id>
  find "$d/res" -name '*.xml' -path '*values*' -exec sed -i -E 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' {} +
  res+=(-S "$d/res")
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk -S src/main/res "${res[@]}" \
  --extra-packages "$extra" -J "$t/generated-sources/r" -F "$t/resources.ap_"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_resource_apk=$t/resources.ap_
android_custom_package=com.miui.touchassistant
PROPS
