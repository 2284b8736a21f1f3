#!/usr/bin/env bash
# Called by exec-maven-plugin in generate-sources:   bash build-res.sh <basedir> <build dir>
# Needs: aapt + android-framework-res (Debian), unzip, sed, awk, find, xargs.
#
# 0. unpacks the AARs that maven-dependency-plugin copied to target/aars/{main,test}-files
# 1. puts every AAR's classes.jar (+ libs/*.jar) onto the class paths:
#      main AARs -> target/classes, test-only AARs -> target/test-classes
# 2. links app + library resources with Debian's aapt (Android 10) against the API 29
#      framework-res.apk -> target/resources.ap_ (what Robolectric loads) and an R.java for every
#      library package (target/generated-sources/aapt); the app's own R.java is hand-written
# 3. checks that the hand-written app R.java has the ids aapt assigned to the resources the code uses
#    (res/values/public.xml pins them)
# 4. writes com/android/tools/test_config.properties for Robolectric
set -euo pipefail
BASE=$(cd "$1" && pwd); OUT=$(mkdir -p "$2" && cd "$2" && pwd)
FRAMEWORK=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
AAPT=${AAPT:-aapt}
MAIN_MANIFEST=$BASE/src/main/AndroidManifest.xml
APP_RES=$BASE/src/main/res
APP_ASSETS=$BASE/src/main/assets
APP_SRC=$BASE/src/main/java
command -v "$AAPT" >/dev/null || { echo "aapt not found: apt-get install aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK" ] || { echo "missing $FRAMEWORK: apt-get install android-framework-res" >&2; exit 1; }

pkg_of() { sed -n 's/.*[[:space:]]package="\([^"]*\)".*/\1/p' "$1" | head -1; }
APP_PKG=$(pkg_of "$MAIN_MANIFEST")
APP_R_REL=${APP_PKG//.//}/R.java

# ---- 0. unpack ----------------------------------------------------------------
for kind in main test; do
  rm -rf "$OUT/aars/$kind"; mkdir -p "$OUT/aars/$kind"
  for f in "$OUT/aars/$kind-files"/*.aar; do
    [ -f "$f" ] || continue
    unzip -qo "$f" -d "$OUT/aars/$kind/$(basename "$f" .aar)"
  done
done

# ---- 1. classes ---------------------------------------------------------------
extract() { # <aar dir> <dest>
  local j
  for j in "$1/classes.jar" "$1"/libs/*.jar; do
    [ -f "$j" ] || continue
    unzip -qo "$j" -d "$2"
  done
}
mkdir -p "$OUT/classes" "$OUT/test-classes"
for d in "$OUT"/aars/main/*/; do [ -d "$d" ] && extract "$d" "$OUT/classes"; done
for d in "$OUT"/aars/test/*/; do [ -d "$d" ] && extract "$d" "$OUT/test-classes"; done
# library jars' module descriptors must not end up in our output dirs
rm -rf "$OUT/classes/module-info.class" "$OUT/classes/META-INF/versions" \
       "$OUT/test-classes/module-info.class" "$OUT/test-classes/META-INF/versions"

# ---- 2. resources -------------------------------------------------------------
WORK=$OUT/aapt; rm -rf "$WORK"; mkdir -p "$WORK/r"

# public android: attributes that framework-res.apk (API 29) knows
FW_ATTRS=$WORK/framework-attrs.txt
"$AAPT" dump resources "$FRAMEWORK" | grep -oE 'spec resource 0x01[0-9a-f]+ android:attr/[A-Za-z_0-9]+' \
  | sed 's#.*android:attr/##' | sort -u > "$FW_ATTRS"
unknown_attrs() { # <file list>: android:X used in the files but unknown to API 29
  xargs -r grep -hoE '(<attr name="android:[A-Za-z_0-9]+"|<item name="android:[A-Za-z_0-9]+"|[[:space:]]android:[A-Za-z_0-9]+=)' < "$1" \
    | sed -E 's/.*android:([A-Za-z_0-9]+).*/\1/' | sort -u | comm -23 - "$FW_ATTRS"
}

# manifest for aapt and Robolectric = main manifest minus attributes API 29 lacks
MANIFEST=$WORK/AndroidManifest.xml
cp "$MAIN_MANIFEST" "$MANIFEST"
echo "$MANIFEST" > "$WORK/manifest.lst"
for a in $(unknown_attrs "$WORK/manifest.lst"); do
  echo "manifest: dropping android:$a (not in API 29 framework-res)"
  sed -i -E "s#[[:space:]]android:$a=\"[^\"]*\"##g" "$MANIFEST"
done

# library res/: aapt 1 lacks some aapt2-era syntax and framework-res lacks newer attributes
#  - <id name="x"/>                       -> <item type="id" name="x"/>
#  - <attr name="android:NEW"/> in a declare-styleable (e.g. core's ColorStateListItem / lStar)
#                                          -> private <attr name="android_NEW"/>: R field name
#                                             Styleable_android_NEW stays, so library code links
#  - <item name="android:NEW">..</item>   -> dropped;  android:NEW="..." in res XML files -> dropped
LIB_VALUES=$WORK/lib-values.lst; LIB_XML=$WORK/lib-xml.lst
find "$OUT"/aars/main/*/res -name '*.xml' -path '*/values*/*' > "$LIB_VALUES" 2>/dev/null || true
find "$OUT"/aars/main/*/res -name '*.xml' ! -path '*/values*/*' > "$LIB_XML" 2>/dev/null || true
xargs -r sed -i -E 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' < "$LIB_VALUES"
for a in $(cat "$LIB_VALUES" "$LIB_XML" > "$WORK/lib-all.lst"; unknown_attrs "$WORK/lib-all.lst"); do
  echo "library res: android:$a is not in API 29 framework-res, patching"
  xargs -r sed -i -E \
    -e "s#<attr name=\"android:$a\"[[:space:]]*/>#<attr name=\"android_$a\" format=\"reference|string|integer|boolean|color|float|dimension|fraction\"/>#g" \
    -e "s#<item name=\"android:$a\">[^<]*</item>##g" < "$LIB_VALUES"
  xargs -r sed -i -E "s#[[:space:]]android:$a=\"[^\"]*\"##g" < "$LIB_XML"
done

RES_ARGS=(-S "$APP_RES")        # first -S wins on conflicts; libraries come in as overlays
PKGS=()
for d in "$OUT"/aars/main/*/; do
  d=${d%/}
  [ -f "$d/AndroidManifest.xml" ] || continue
  p=$(pkg_of "$d/AndroidManifest.xml")
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then RES_ARGS+=(-S "$d/res"); fi
  if [ -s "$d/R.txt" ] && [ "$p" != "$APP_PKG" ]; then PKGS+=("$p"); fi
done
EXTRA=$(printf '%s\n' "${PKGS[@]}" | sort -u | paste -sd: -)
ASSET_ARGS=(); [ -d "$APP_ASSETS" ] && ASSET_ARGS=(-A "$APP_ASSETS")
set -x
"$AAPT" package -f -m --auto-add-overlay --non-constant-id \
  -M "$MANIFEST" -I "$FRAMEWORK" "${RES_ARGS[@]}" "${ASSET_ARGS[@]}" \
  --extra-packages "$EXTRA" -J "$WORK/r" -F "$OUT/resources.ap_"
{ set +x; } 2>/dev/null

# library R classes -> generated sources; aapt's R for the app package is NOT used (hand-written)
GEN=$OUT/generated-sources/aapt; rm -rf "$GEN"; mkdir -p "$GEN"
(cd "$WORK/r" && find . -name R.java ! -path "./$APP_R_REL" -exec cp --parents {} "$GEN" \;)
echo "library R classes: $(find "$GEN" -name R.java | wc -l) packages"

# ---- 3. hand-written R.java vs aapt's ids ----------------------------------------
if [ -f "$APP_SRC/$APP_R_REL" ]; then
  norm() { awk '/ class [A-Za-z_][A-Za-z0-9_]* *\{/ { match($0, / class [A-Za-z_][A-Za-z0-9_]*/); c = substr($0, RSTART + 7, RLENGTH - 7) }
                /static int [A-Za-z_][A-Za-z0-9_]* *= *0x/ { s = $0; sub(/.*static int /, "", s); gsub(/[ ;}\r]/, "", s);
                  split(s, kv, "="); print c "." kv[1] "=" tolower(kv[2]) }' | sort; }
  # only the resources the code uses (R.<type>.<name> in the sources) must exist and keep R.java's id
  grep -rhoE '\bR\.[a-z]+\.[A-Za-z0-9_]+' --include='*.kt' --include='*.java' "$APP_SRC" \
    | sed 's/^R\.//' | sort -u > "$WORK/used.names"
  norm < "$APP_SRC/$APP_R_REL" | awk -F= 'FNR==NR { used[$1]; next } $1 in used' "$WORK/used.names" - > "$WORK/handwritten.ids"
  norm < "$WORK/r/$APP_R_REL" > "$WORK/aapt.ids"
  bad=$(comm -23 "$WORK/handwritten.ids" "$WORK/aapt.ids" || true)
  if [ -n "$bad" ]; then
    echo "ERROR: hand-written $APP_R_REL disagrees with aapt (pin these in res/values/public.xml):" >&2
    for m in $bad; do echo "  R.java: $m   aapt: $(grep "^${m%%=*}=" "$WORK/aapt.ids" || echo 'no such resource')" >&2; done
    exit 1
  fi
  echo "hand-written R: $(wc -l < "$WORK/handwritten.ids") ids match aapt"
fi

# ---- 4. Robolectric's build-system API ---------------------------------------------
CFG=$OUT/generated-test-resources/aapt/com/android/tools
mkdir -p "$CFG"
cat > "$CFG/test_config.properties" <<PROPS
android_merged_manifest=$MANIFEST
android_resource_apk=$OUT/resources.ap_
android_custom_package=$APP_PKG
PROPS
echo "wrote $CFG/test_config.properties"
