#!/usr/bin/env bash
# Compile the resources of every unpacked AAR and of the app with aapt2, link them against
# framework resources, write R.java for the app and every library package, a resource APK
# for Robolectric, and com/android/tools/test_config.properties pointing Robolectric at it.
# usage: aapt2-res.sh <basedir> <targetdir> <app.package>
set -euo pipefail
BASE=$1; T=$2; PKG=$3
command -v aapt2 >/dev/null || { echo "aapt2 missing: apt-get install aapt" >&2; exit 1; }
W=$T/aapt; rm -rf "$W" "$T/generated-sources/r" "$T/aars"; mkdir -p "$W/flat" "$T/generated-sources/r" "$T/aars" "$T/classes"
# explode each AAR; its classes.jar (and libs/*.jar) go into target/classes, which is on every class path
for f in "$T"/aar-files/*.aar; do
  n=$(basename "$f" .aar); d="$T/aars/$n"; mkdir -p "$d"
  unzip -q -o "$f" -d "$d" 'classes.jar' 'libs/*' 'res/*' 'AndroidManifest.xml' 2>/dev/null || true
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$j" ] && unzip -qq -o "$j" -d "$T/classes" -x 'META-INF/MANIFEST.MF' 'META-INF/*.SF' 'META-INF/*.RSA' 'META-INF/*.DSA'
  done
done
# framework resources to link against
(cd "$T/framework" && rm -f fw.apk && zip -q -0 fw.apk AndroidManifest.xml resources.arsc)
overlays=(); extra=()
for d in "$T"/aars/*/; do
  n=$(basename "$d")
  if [ -f "$d/AndroidManifest.xml" ]; then
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    [ -n "$p" ] && extra+=("$p")
  fi
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    perl "$BASE/tools/expand-macros.pl" "$d/res"
    aapt2 compile --dir "$d/res" -o "$W/flat/$n.zip"
    overlays+=(-R "$W/flat/$n.zip")
  fi
done
if [ -d "$BASE/src/main/res" ]; then
  aapt2 compile --dir "$BASE/src/main/res" -o "$W/flat/app.zip"
  overlays+=(-R "$W/flat/app.zip")
fi
# androidx.lifecycle.process keeps the R.java that src/main/java holds
extras=$(printf '%s\n' "${extra[@]}" | grep -vx -e "$PKG" -e androidx.lifecycle.process | sort -u | paste -sd: -)
aapt2 link -I "$T/framework/fw.apk" --manifest "$BASE/src/main/AndroidManifest.xml" \
  --auto-add-overlay "${overlays[@]}" --extra-packages "$extras" \
  --java "$T/generated-sources/r" -o "$T/resources.ap_" 2> >(grep -v "Unknown chunk type '200'" >&2)
mkdir -p "$T/test-classes/com/android/tools"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<P
android_resource_apk=$T/resources.ap_
android_merged_manifest=$BASE/src/main/AndroidManifest.xml
android_custom_package=$PKG
P
echo "aapt2: $(ls "$W/flat" | wc -l) resource sets, R for $PKG + $(echo "$extras" | tr ':' '\n' | wc -l) library packages"
