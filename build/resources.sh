#!/bin/bash
# Unpacks the AAR dependencies (classes onto the class paths, resources into the
# app's resource table) and makes R with Debian's aapt.
# usage: build/resources.sh <target dir> <framework-res.apk> <R packages, ':'-separated>
set -euo pipefail
target=$1; framework=$2; rpackages=$3
cd "$(dirname "$0")/.."
aars=$target/aars; classes=$target/aar-classes; res=$target/aar-res; gen=$target/generated
stamp=$target/aars.stamp
mkdir -p "$classes" "$res" "$gen/r" "$gen/config/com/android/tools"
if [ ! -f "$stamp" ] || [ -n "$(find "$aars" -newer "$stamp" -name '*.aar')" ]; then
  rm -rf "$classes" "$res"; mkdir -p "$classes" "$res"
  for aar in "$aars"/*.aar; do
    name=$(basename "$aar" .aar); tmp=$target/aar-tmp/$name
    rm -rf "$tmp"; mkdir -p "$tmp"; unzip -qo "$aar" -d "$tmp"
    for jar in "$tmp"/classes.jar "$tmp"/libs/*.jar; do
      [ -f "$jar" ] && unzip -qo "$jar" -d "$classes" -x 'META-INF/MANIFEST.MF' 2>/dev/null || true
    done
    if [ -d "$tmp/res" ] && [ -n "$(ls -A "$tmp/res")" ]; then
      mkdir -p "$res/$name"; cp -r "$tmp/res" "$res/$name/"
      # aapt 1 refuses a format on framework attributes inside declare-styleable
      find "$res/$name/res" -path '*/values*/*.xml' -exec \
        sed -i 's/<attr format="[a-z|]*" name="android:\([A-Za-z_]*\)"\/>/<attr name="android:\1"\/>/g' {} +
    fi
    sed -n 's/.*package="\([^"]*\)".*/\1/p' "$tmp/AndroidManifest.xml" | head -1 > "$res/$name.package"
  done
  rm -rf "$target/aar-tmp"; touch "$stamp"
fi
packages=$rpackages
for p in "$res"/*.package; do
  pkg=$(cat "$p"); [ -n "$pkg" ] && packages="$packages:$pkg"
done
resdirs=(-S src/main/res)
for d in "$res"/*/res; do resdirs+=(-S "$d"); done
assets=(); [ -d src/main/assets ] && assets=(-A src/main/assets)
rm -rf "$gen/r"; mkdir -p "$gen/r"
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml "${resdirs[@]}" "${assets[@]}" \
  -I "$framework" -J "$gen/r" --extra-packages "$packages" \
  -F "$gen/resources.ap_"
cat > "$gen/config/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$gen/resources.ap_
android_merged_assets=$PWD/src/main/assets
PROPS
