#!/usr/bin/env bash
# Resource step of the build (run by maven-antrun in generate-sources, after the AARs are unpacked to target/aar/main):
#  - a framework "supplement" package (tools/FrameworkSupplement.java) declaring, with their real ids, the public
#    framework resources of API 35 that Debian's API-29 framework-res.apk lacks (android:lStar, ...), given to aapt
#    as a second -I; cached in target/android
#  - copies of the AARs' res/ rewritten by tools/ResPrep.java (aapt2-only <macro> and inline <aapt:attr>)
#  - one aapt run: target/android/resources.ap_ + R.java (numeric, final ids) for the app and every library package
#  - target/test-classes/com/android/tools/test_config.properties for Robolectric (binary resources mode)
set -euo pipefail
FW=/usr/share/android-framework-res/framework-res.apk
T=target/android
AARS=target/aar/main
# 0. AARs built against the old support library (not served) are rewritten to AndroidX once, in place
JETIFY="com.afollestad.material-dialogs.core.aar me.dm7.barcodescanner.core.aar me.dm7.barcodescanner.zxing.aar"
for n in $JETIFY; do
  f="$AARS/$n"
  if [ -f "$f" ] && [ ! -f "$f.jetified" -o "$f" -nt "$f.jetified" ]; then
    [ -s target/jetifier.cp ] || mvn -q -f tools/jetifier/pom.xml dependency:build-classpath -Dmdep.outputFile="$PWD/target/jetifier.cp" >/dev/null
    java -cp "$(cat target/jetifier.cp)" tools/Jetify.java "$f" "$f.tmp" 2>/dev/null && mv "$f.tmp" "$f" && touch "$f.jetified"
  fi
done
# 1. unpack each AAR (copied by maven-dependency-plugin) to target/aar/x/<name>/; its classes into the output dirs
unpack() {  # <aar dir> <classes output dir>
  for f in "$1"/*.aar; do
    [ -e "$f" ] || continue
    d="${f%.aar}"
    if [ ! -f "$d/.done" ] || [ "$f" -nt "$d/.done" ] || [ ! -f "$2/.aar-$(basename "$d")" ]; then
      rm -rf "$d"; mkdir -p "$d" "$2"
      unzip -qo "$f" -d "$d" 'classes.jar' 'libs/*' 'res/*' 'AndroidManifest.xml' 'R.txt' 2>/dev/null || true
      for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && { unzip -qo "$j" -d "$2" -x 'META-INF/MANIFEST.MF' || [ $? -eq 11 ]; }; done  # 11: nothing but the manifest (META-INF/*.kotlin_module must stay: kotlinc finds top-level functions through them)
      touch "$d/.done" "$2/.aar-$(basename "$d")"
    fi
  done
}
unpack target/aar/main target/classes
unpack target/aar/test target/test-classes
GEN=target/generated-sources/r
MANIFEST=src/main/AndroidManifest.xml
mkdir -p "$T" "$GEN" target/test-classes/com/android/tools

if [ ! -f "$T/fwsup.apk" ]; then
  aapt dump resources "$FW" > "$T/fw29.txt"
  rm -rf "$T/fwsup"
  java -cp "$ANDROID_ALL_JAR" tools/FrameworkSupplement.java "$T/fw29.txt" "$T/fwsup"
  aapt package -f -x -M "$T/fwsup/AndroidManifest.xml" -S "$T/fwsup/res" -F "$T/fwsup.apk"
fi

# library res dirs, in the order of target/aar/main/order.txt if present, else by name; packages from the manifests
rm -rf "$T/libres"; mkdir -p "$T/libres"
S_ARGS=(); PKGS=()
for d in "$AARS"/*/; do
  [ -f "$d/AndroidManifest.xml" ] || continue
  n=$(basename "$d")
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  if [ -s "$d/R.txt" ] && [ -n "$pkg" ] && [[ " ${PKGS[*]} " != *" $pkg "* ]]; then PKGS+=("$pkg"); fi
  if [ -d "$d/res" ]; then cp -r "$d/res" "$T/libres/$n"; S_ARGS+=(-S "$T/libres/$n"); fi
done
# Stetho is a stand-in (stubs/android) without an AAR, yet binding classes take shared ids from its R
PKGS+=(com.facebook.stetho)

# app res: aapt v1 knows no "navigation" type, so res/navigation*/ files go to res/xml*/ (same names) and
# @navigation/ references become @xml/; class R.navigation (same ids as R.xml) is appended to the app's R.java below.
rm -rf "$T/appres"; APP_S=(); NAVS=()
if [ -d src/main/res ]; then
  cp -r src/main/res "$T/appres"
  for nd in "$T"/appres/navigation*; do
    [ -d "$nd" ] || continue
    xd="$T/appres/xml${nd##*/navigation}"; mkdir -p "$xd"
    for f in "$nd"/*.xml; do NAVS+=("$(basename "$f" .xml)"); mv "$f" "$xd/"; done
    rmdir "$nd"
  done
  [ ${#NAVS[@]} -gt 0 ] && { grep -rl "@navigation/" "$T/appres" || true; } | xargs -r sed -i 's#@navigation/#@xml/#g'
  APP_S=(-S "$T/appres")
fi
java tools/ResPrep.java "$T"/libres/* ${APP_S[1]:+"$T/appres"}
ASSETS=(); [ -d src/main/assets ] && ASSETS=(-A src/main/assets)
EXTRA=$(IFS=:; echo "${PKGS[*]}")
rm -rf "$GEN"; mkdir -p "$GEN"
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$MANIFEST" "${APP_S[@]}" "${S_ARGS[@]}" "${ASSETS[@]}" \
  -I "$FW" -I "$T/fwsup.apk" \
  --min-sdk-version 21 --target-sdk-version 35 \
  --extra-packages "$EXTRA" \
  -J "$GEN" -F "$T/resources.ap_" 2> "$T/aapt.log" || { grep -v "^ResourceType W" "$T/aapt.log" >&2; exit 1; }
grep -v -e "^ResourceType W" -e "^warning: Package not found for resource #0101" "$T/aapt.log" >&2 || true
if [ ${#NAVS[@]} -gt 0 ]; then
  R="$GEN/${APP_PACKAGE//.//}/R.java"
  { echo "    public static final class navigation {"
    for n in $(printf '%s\n' "${NAVS[@]}" | sort -u); do
      echo "        public static final int $n=$(grep -m1 -E "^ +public static final int $n=0x" <(sed -n '/class xml {/,/^    }/p' "$R") | sed 's/.*=\(0x[0-9a-f]*\);/\1/');"
    done
    echo "    }"; echo "}"; } > "$T/navigation.java"
  sed -i '$ d' "$R" && cat "$T/navigation.java" >> "$R"
fi

cat > target/test-classes/com/android/tools/test_config.properties <<EOP
android_merged_manifest=$PWD/$MANIFEST
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=$APP_PACKAGE
EOP
echo "android-res: $(ls "$GEN" -R | grep -c '^R.java$') R classes, $(du -k "$T/resources.ap_" | cut -f1) KiB resources.ap_" >&2
