#!/usr/bin/env bash
# Android resource step for the Maven build (run by exec-maven-plugin at generate-sources).
#
#  1. unpacks every AAR that maven-dependency-plugin copied to target/aar/{main,test}
#  2. puts each AAR's classes.jar (+ libs/*.jar) on the class path by unzipping it into
#     target/classes (main) or target/test-classes (test); META-INF/services files are merged
#  3. runs aapt (v1) over src/main/res + every AAR's res/ -> target/resources.ap_ (resource
#     table + compiled manifest + assets, what Robolectric loads) and R.java for the app
#     package and for every library package (--extra-packages), all with the same ids
#  4. writes com/android/tools/test_config.properties for Robolectric
#
# usage: android-res.sh <basedir> <build dir> <framework-res.apk>
set -euo pipefail

BASE=$1
OUT=$2
FRAMEWORK=$3

command -v aapt >/dev/null || { echo "aapt not found: run 'apt-get install -y aapt android-framework-res unzip'" >&2; exit 1; }
command -v unzip >/dev/null || { echo "unzip not found: run 'apt-get install -y unzip'" >&2; exit 1; }
[ -f "$FRAMEWORK" ] || { echo "$FRAMEWORK not found: run 'apt-get install -y android-framework-res'" >&2; exit 1; }
APP_PACKAGE=$(grep -o 'package="[^"]*"' "$BASE/src/main/AndroidManifest.xml" | head -1 | cut -d'"' -f2)

EXPLODED=$OUT/aar-exploded
GEN=$OUT/generated-sources/aapt
SERVICES=$OUT/aar-services
rm -rf "$EXPLODED" "$GEN" "$SERVICES"
mkdir -p "$EXPLODED" "$GEN" "$OUT/classes" "$OUT/test-classes"

res_args=()
packages=()
for scope in main test; do
  if [ "$scope" = main ]; then dest=$OUT/classes; else dest=$OUT/test-classes; fi
  for aar in "$OUT/aar/$scope"/*.aar; do
    [ -e "$aar" ] || continue
    dir=$EXPLODED/$scope/$(basename "$aar" .aar)
    mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
      [ -f "$jar" ] || continue
      tmp=$(mktemp -d)
      unzip -q -o "$jar" -d "$tmp"
      rm -f "$tmp/META-INF/MANIFEST.MF"
      # merge service registrations instead of letting one jar overwrite another's
      if [ -d "$tmp/META-INF/services" ]; then
        mkdir -p "$SERVICES/$scope/META-INF/services"
        for f in "$tmp"/META-INF/services/*; do
          cat "$f" >> "$SERVICES/$scope/META-INF/services/$(basename "$f")"
          echo >> "$SERVICES/$scope/META-INF/services/$(basename "$f")"
        done
        rm -rf "$tmp/META-INF/services"
      fi
      cp -r "$tmp"/. "$dest"/
      rm -rf "$tmp"
    done
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
      # aapt v1 does not know aapt2's <id name="x"/> shorthand
      find "$dir/res" -path '*/values*/*.xml' -exec sed -i -E 's#<id name="([^"]*)"[[:space:]]*/>#<item name="\1" type="id"/>#g' {} +
      # ... nor attributes newer than its Android 10 framework-res.apk (core: android:lStar)
      find "$dir/res" -name '*.xml' -exec sed -i -E -e '/<attr name="android:lStar"[[:space:]]*\/>/d' -e 's#[[:space:]]android:lStar="[^"]*"##g' {} +
      res_args+=(-S "$dir/res")
    fi
    if [ -s "$dir/R.txt" ]; then
      pkg=$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
      [ -n "$pkg" ] && [ "$pkg" != "$APP_PACKAGE" ] && packages+=("$pkg")
    fi
  done
  if [ -d "$SERVICES/$scope" ]; then cp -r "$SERVICES/$scope/META-INF" "$dest/"; fi
done

# framework-res.apk from Debian is Android 10 (API 29): drop manifest attributes that
# it does not define (they do not matter under Robolectric).
STRIP_ATTRS="dataExtractionRules enableOnBackInvokedCallback localeConfig"
MANIFEST=$OUT/aapt/AndroidManifest.xml
mkdir -p "$OUT/aapt"
sed "s/\${applicationId}/$APP_PACKAGE/g" "$BASE/src/main/AndroidManifest.xml" > "$MANIFEST"
for a in $STRIP_ATTRS; do
  sed -i -E "s#[[:space:]]*android:$a=\"[^\"]*\"##g" "$MANIFEST"
done

# createComposeRule() hosts its content in androidx.activity.ComponentActivity, which
# ui-test-manifest's own manifest declares; aapt v1 merges no library manifest, so declare
# it in this copy (resources.ap_ is only ever used by the Robolectric tests).
if [ -f "$OUT/aar/test/androidx.compose.ui.ui-test-manifest.aar" ]; then
  sed -i 's#</application>#    <activity android:name="androidx.activity.ComponentActivity" android:exported="true" />\n    </application>#' "$MANIFEST"
fi

extra=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd: -)
assets=()
[ -d "$BASE/src/main/assets" ] && assets=(-A "$BASE/src/main/assets")

# App resources first: with -S the first match wins, libraries are overlays.
aapt package -f -m --auto-add-overlay \
  -M "$MANIFEST" \
  -S "$BASE/src/main/res" "${res_args[@]}" \
  "${assets[@]}" \
  -I "$FRAMEWORK" \
  -J "$GEN" \
  --extra-packages "$extra" \
  -F "$OUT/resources.ap_"
# the app's R is src/main/java/com/dorlavik/app/R.java, its ids pinned in res/values/public.xml
rm -f "$GEN/${APP_PACKAGE//.//}/R.java"

mkdir -p "$OUT/test-classes/com/android/tools"
cat > "$OUT/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$MANIFEST
android_resource_apk=$OUT/resources.ap_
android_custom_package=$APP_PACKAGE
EOF
echo "android-res: $((${#res_args[@]} / 2)) library res dirs, R classes for $APP_PACKAGE and $(echo "$extra" | tr ':' '\n' | wc -l) library packages"
