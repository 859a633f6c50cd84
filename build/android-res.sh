#!/usr/bin/env bash
# Called by exec-maven-plugin in generate-sources.
# In:  $TARGET/aars-main.txt, $TARGET/aars-all.txt (':'-separated .aar paths, Maven resolution order)
# Out: AAR classes in target/classes (main) / target/test-classes (test-only AARs),
#      R.java for the app and every AAR package in target/generated-sources/r,
#      target/android/resources.ap_ (binary resources) and the Robolectric test_config.properties.
set -euo pipefail
: "${BASEDIR:?}" "${TARGET:?}" "${APP_PACKAGE:?}" "${FRAMEWORK_RES:?}"
AAPT=${AAPT:-aapt}
RES_EXCLUDE=${RES_EXCLUDE:-}   # ERE on the .aar path: those AARs' classes are used, their res/ is not compiled
MANIFEST="$BASEDIR/src/main/AndroidManifest.xml"
APP_RES="$BASEDIR/src/main/res"
AARDIR="$TARGET/aars"
GEN="$TARGET/aapt-gen/r"
OUT="$TARGET/android"
CFG="$TARGET/generated-test-resources/robolectric/com/android/tools"
mkdir -p "$AARDIR" "$GEN" "$OUT" "$CFG" "$TARGET/classes" "$TARGET/test-classes"

split() { { tr ':' '\n' < "$1"; echo; } | sed '/^$/d'; }  # the file has no final newline

fix_res() { perl "$(dirname "$0")/fix-aar-res.pl" "$1" >&2; }

unpack() { # $1 aar path -> echo unpack dir
  local aar=$1 dir="$AARDIR/$(basename "$1" .aar)"
  if [ ! -f "$dir/.stamp" ] || [ "$aar" -nt "$dir/.stamp" ]; then
    rm -rf "$dir"; mkdir -p "$dir"; unzip -q -o "$aar" -d "$dir"
    [ -d "$dir/res" ] && fix_res "$dir/res"
    touch "$dir/.stamp"
  fi
  echo "$dir"
}

classes_into() { # $1 unpack dir, $2 destination class dir
  local j
  for j in "$1/classes.jar" "$1"/libs/*.jar; do
    [ -f "$j" ] || continue
    unzip -qq -o "$j" -x 'META-INF/*' -d "$2" 2> >(grep -v 'caution: excluded filename not matched' >&2) \
      || [ $? -eq 11 ]   # 11: the jar has no META-INF/ to exclude
  done
  return 0
}

declare -A MAIN=()
RES_ARGS=()
PKGS=()
while read -r aar; do
  MAIN[$aar]=1
  dir=$(unpack "$aar")
  classes_into "$dir" "$TARGET/classes"
  if [ -n "$RES_EXCLUDE" ] && [[ $aar =~ $RES_EXCLUDE ]]; then echo "aapt: res of $(basename "$aar") left out" >&2
  elif [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    RES_ARGS+=(-S "$dir/res")
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    [ -n "$pkg" ] && [ "$pkg" != "$APP_PACKAGE" ] && PKGS+=("$pkg")
  fi
done < <(split "$TARGET/aars-main.txt")

while read -r aar; do
  [ -n "${MAIN[$aar]:-}" ] && continue
  classes_into "$(unpack "$aar")" "$TARGET/test-classes"
done < <(split "$TARGET/aars-all.txt")

EXTRA=$(printf '%s\n' "${PKGS[@]}" | awk '!seen[$0]++' | paste -sd:)
# Supplement to framework-res.apk (API 29): newer framework attrs that library values reference.
EXT_DIR="$(dirname "$0")/android-ext"
"$AAPT" package -f -x -M "$EXT_DIR/AndroidManifest.xml" -S "$EXT_DIR/res" -F "$OUT/android-ext.apk"

rm -rf "$GEN"; mkdir -p "$GEN"
# First -S wins on conflicts: app res, then AARs in Maven resolution order (dependents first).
CMD=("$AAPT" package -f -m --auto-add-overlay --no-version-vectors
     -M "$MANIFEST" -I "$FRAMEWORK_RES" -I "$OUT/android-ext.apk"
     -S "$APP_RES" "${RES_ARGS[@]}" --extra-packages "$EXTRA"
     -J "$GEN" -F "$OUT/resources.ap_")
echo "${CMD[*]}"
# (the ResourceType warnings filtered out are about the second "android" package, android-ext.apk)
"${CMD[@]}" 2> >(grep -v '^ResourceType W .*\(0x0101\|entry count inconsistent\)' >&2)
cat > "$CFG/test_config.properties" <<CFGEOF
android_merged_manifest=$MANIFEST
android_resource_apk=$OUT/resources.ap_
android_custom_package=$APP_PACKAGE
CFGEOF
echo "aapt: $(find "$GEN" -name R.java | wc -l) R.java files, ${#PKGS[@]} library packages"
