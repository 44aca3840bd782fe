#!/usr/bin/env bash
# Android steps that Maven has no plugin for here (called by the pom with the build directory):
# unpacks the AARs that dependency:copy-dependencies left in target/aars, links the app's and the
# libraries' resources with Debian's aapt, and writes an R class for every library package.
set -euo pipefail
T="$1"
B="$(cd "$(dirname "$0")/.." && pwd)"
FW=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$T/aar" "$T/classes" "$T/test-classes" "$T/android" "$T/generated-sources/r"
for a in "$T"/aars/*.aar; do
  d="$T/aar/$(basename "$a" .aar)"
  [ -f "$d/.done" ] && continue
  rm -rf "$d" && mkdir -p "$d" && unzip -q -o "$a" -d "$d"
  for j in "$d/classes.jar" "$d"/libs/*.jar; do
    [ -f "$j" ] && unzip -q -o "$j" -d "$T/classes" -x 'META-INF/*' 2>/dev/null
  done
  if [ -d "$d/res" ]; then  # aapt 1 reads library res only after these rewrites
    find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
      -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
      -e 's#(<attr name="android:[^"]*")[[:space:]]+format="[^"]*"#\1#g' \
      -e 's#<attr[[:space:]]+format="[^"]*"[[:space:]]+(name="android:[^"]*")#<attr \1#g' {} +
    find "$d/res" \( -path '*/layout*' -o -path '*/menu*' -o -path '*/xml*' \) -name '*.xml' \
      -exec sed -i 's#"@id/#"@+id/#g' {} +
  fi
  touch "$d/.done"
done
ap="$T/android/resources.ap_"
if [ -f "$ap" ] && [ -z "$(find "$B/src/main/res" "$B/src/main/AndroidManifest.xml" "$B/pom.xml" \
      "$B/build" -newer "$ap" 2>/dev/null | head -1)" ]; then
  exit 0
fi
res=(-S "$B/src/main/res")
for r in "$T"/aar/*/res; do [ -d "$r" ] && res+=(-S "$r"); done
assets=()
[ -d "$B/src/main/assets" ] && assets=(-A "$B/src/main/assets")
rm -rf "$T/generated-sources/r" && mkdir -p "$T/generated-sources/r"
aapt package -f -m --auto-add-overlay --no-version-vectors -M "$B/src/main/AndroidManifest.xml" \
  -I "$FW" "${res[@]}" "${assets[@]}" -J "$T/generated-sources/r" \
  --output-text-symbols "$T/android" -F "$ap.tmp"
java "$B/build/GenR.java" "$T"
mv "$ap.tmp" "$ap"
