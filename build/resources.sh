#!/usr/bin/env bash
# The resource step of the build (run by the pom in generate-sources, from the project root):
# unpacks the AARs' classes into target/classes, then runs Debian's aapt over src/main/res and the
# AARs' res/ to make R.java for com.norletor.iqplayer, every other R package the code imports and
# every AAR's package, and the resource package plus the test config that Robolectric loads.
set -euo pipefail
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
# the AARs' res/ is rewritten again when the rewriting changes
[ ! -d "$T/aar-res" ] || [ "$T/aar-res" -nt build/filter-res.py ] || rm -rf "$T/aar-res"
mkdir -p "$T/classes" "$T/aars" "$T/generated-sources/r" "$T/test-classes/com/android/tools" "$T/aar-res"

# AAR classes (and the jars that some AARs carry in libs/)
for f in "$T"/aar-files/*.aar; do
  d="$T/aars/$(basename "$f" .aar)"
  [ -d "$d" ] || unzip -q -o "$f" -d "$d"
done
for aar in "$T"/aars/*/; do
  for jar in "$aar"classes.jar "$aar"libs/*.jar; do
    [ -f "$jar" ] && unzip -q -o "$jar" -d "$T/classes"
  done
done

# The AARs' res/, less what needs a newer framework than Debian's (API 29): qualifiers -v30 and up,
# and items naming android: attributes that framework-res.apk lacks.
RES_ARGS=()
FRESH=()
PKGS=com.norletor.classpanel:com.norletor.commondynamiccontentlib:com.norletor.commonplayer:com.norletor.bindings:com.norletor.penpicker
for aar in "$T"/aars/*/; do
  name=$(basename "$aar")
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -1)
  [ -n "$pkg" ] && PKGS="$PKGS:$pkg"
  [ -d "$aar/res" ] || continue
  if [ ! -d "$T/aar-res/$name" ]; then
    mkdir -p "$T/aar-res/$name"
    cp -r "$aar/res/." "$T/aar-res/$name/"
    find "$T/aar-res/$name" -maxdepth 1 -type d -regex '.*-v\(3[0-9]\|[4-9][0-9]\).*' -exec rm -rf {} +
    FRESH+=("$T/aar-res/$name")
  fi
  RES_ARGS+=(-S "$T/aar-res/$name")
done

[ ${#FRESH[@]} -eq 0 ] || python3 build/filter-res.py "${FRESH[@]}"

APP_RES=()
[ -d src/main/res ] && APP_RES=(-S src/main/res)
ASSETS=()
[ -d src/main/assets ] && ASSETS=(-A src/main/assets)
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml "${APP_RES[@]}" "${RES_ARGS[@]}" "${ASSETS[@]}" \
  -I "$FRAMEWORK" -J "$T/generated-sources/r" -F "$T/resources.ap_" --extra-packages "$PKGS"

cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$PWD/$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
android_custom_package=com.norletor.iqplayer
PROPS
