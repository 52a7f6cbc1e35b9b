#!/usr/bin/env bash
# Maven calls this in generate-sources (maven-antrun-plugin), after maven-dependency-plugin has
# copied the AARs to $TARGET/aar-files/{main,test}/. It
#  1. unpacks each main AAR to $TARGET/aar/<group.artifact-version>/ and copies the classes of its
#     classes.jar into $CLASSES (target/classes: javac and surefire both have it on the class path);
#     test AARs' classes go to $TEST_CLASSES;
#  2. runs Debian's aapt once: R.java for the app package, every AAR package that has resources and
#     $EXTRA_PACKAGES (same ids everywhere), plus $TARGET/resources.ap_ for Robolectric;
#  3. builds the stand-in native library of stubs/native with gcc;
#  4. writes com/android/tools/test_config.properties (Robolectric's build-system API).
# Needs: bash, unzip, sed, sort, paste; apt packages aapt and android-framework-res.
set -euo pipefail

AAPT=${AAPT:-aapt}
FRAMEWORK_RES=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
BASEDIR=${BASEDIR:-$(cd "$(dirname "$0")/.." && pwd)}
TARGET=${TARGET:-$BASEDIR/target}
CLASSES=${CLASSES:-$TARGET/classes}
TEST_CLASSES=${TEST_CLASSES:-$TARGET/test-classes}
EXTRA_PACKAGES=${EXTRA_PACKAGES:-}

MANIFEST=$BASEDIR/src/main/AndroidManifest.xml
APP_RES=$BASEDIR/src/main/res
APP_ASSETS=$BASEDIR/src/main/assets
AAR_FILES=$TARGET/aar-files
AAR_DIR=$TARGET/aar
GEN=$TARGET/generated-sources/r
APK=$TARGET/resources.ap_
CONF_DIR=$TARGET/generated-test-resources/robolectric/com/android/tools

for tool in "$AAPT" unzip gcc; do
  command -v "$tool" >/dev/null || { echo "$tool not found: apt-get install aapt android-framework-res unzip" >&2; exit 1; }
done
[ -f "$FRAMEWORK_RES" ] || { echo "missing $FRAMEWORK_RES: apt-get install android-framework-res" >&2; exit 1; }

mkdir -p "$AAR_DIR" "$CLASSES" "$TEST_CLASSES"
# unzip <jar> into <dir> without its META-INF. Some classes.jar hold nothing else (support-v4 28.0.0
# is an empty umbrella) and unzip warns when an -x pattern matches nothing, hence the checks.
unz_classes() {
  local entries; entries=$(unzip -Z1 "$1")
  grep -qv '^META-INF/' <<<"$entries" || return 0
  if grep -q '^META-INF/' <<<"$entries"; then unzip -q -o "$1" -x 'META-INF/*' -d "$2"
  else unzip -q -o "$1" -d "$2"; fi
}

# 1. AARs
shopt -s nullglob
res_args=()
pkgs=()
for aar in "$AAR_FILES"/main/*.aar; do
  d=$AAR_DIR/$(basename "$aar" .aar)
  if [ ! -d "$d" ] || [ "$aar" -nt "$d" ]; then
    rm -rf "$d"; mkdir -p "$d"; unzip -q -o "$aar" -d "$d"
  fi
  [ -f "$d/classes.jar" ] && unz_classes "$d/classes.jar" "$CLASSES"
  [ -d "$d/res" ] && res_args+=(-S "$d/res")
  # an R class is needed for every library whose R.txt is not empty
  if [ -s "$d/R.txt" ]; then
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n1)
    [ -n "$p" ] && pkgs+=("$p")
  fi
done
for aar in "$AAR_FILES"/test/*.aar; do   # test/ holds every AAR; skip the main ones
  [ -e "$AAR_FILES/main/$(basename "$aar")" ] && continue
  # test-scope AARs (androidx.test:monitor, espresso-idling-resource): classes only
  unzip -q -o -p "$aar" classes.jar > "$TARGET/tmp-classes.jar"
  unz_classes "$TARGET/tmp-classes.jar" "$TEST_CLASSES"
  rm -f "$TARGET/tmp-classes.jar"
done

# 2. aapt: -S order is priority order (the app's res first); --auto-add-overlay lets the
#    libraries add resources the app does not define.
[ -n "$EXTRA_PACKAGES" ] && pkgs+=(${EXTRA_PACKAGES//:/ })
extra=$( (( ${#pkgs[@]} )) && printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: - || true)
assets=()
[ -d "$APP_ASSETS" ] && assets=(-A "$APP_ASSETS")
rm -rf "$GEN"; mkdir -p "$GEN" "$CONF_DIR"
"$AAPT" package -f -m --auto-add-overlay \
  -M "$MANIFEST" -I "$FRAMEWORK_RES" -S "$APP_RES" "${res_args[@]}" "${assets[@]}" \
  -J "$GEN" -F "$APK" ${extra:+--extra-packages "$extra"}

# 3. stand-in for the web engine's native library (stubs/native), on java.library.path in surefire
mkdir -p "$TARGET/native"
gcc -shared -fPIC -o "$TARGET/native/libxwalkcore.so" "$BASEDIR/stubs/native/xwalkcore.c"

# 4. Robolectric (binary resources) reads these three keys from the test class path.
app_pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$MANIFEST" | head -n1)
cat > "$CONF_DIR/test_config.properties" <<PROPS
android_merged_manifest=$MANIFEST
android_resource_apk=$APK
android_custom_package=$app_pkg
PROPS
echo "android-build.sh: $(find "$GEN" -name R.java | wc -l) R.java files, $APK $(stat -c %s "$APK") bytes"
