#!/bin/bash
# Compile app + AAR resources with Debian's aapt (1.x), generate R.java for the app and
# every AAR package, and tell Robolectric where the resource apk + manifest are.
# usage: aapt-res.sh <basedir> <build-dir>      (called by maven-antrun-plugin)
set -euo pipefail
BASE=$1; T=$2
AAPT=${AAPT:-aapt}
command -v "$AAPT" >/dev/null || { echo "aapt not found: run scripts/setup.sh (apt-get install -y aapt)" >&2; exit 1; }
FW=$T/android-framework/android-framework-res.jar     # android-all 14 jar: has resources.arsc of API 34
MANIFEST=$BASE/src/main/AndroidManifest.xml
GEN=$T/generated-sources/aapt; OUT=$T/android; mkdir -p "$GEN" "$OUT"

# app res first (wins over AAR res: aapt 1 takes the first -S that defines a name), then AAR res
# dirs alphabetically (no name is defined by two of these AARs; re-check when adding AARs)
# aapt 1 has no 'navigation' resource type: compile res/navigation/* as res/xml/* and
# alias them later as R.navigation.* (NavInflater only needs an XML resource id)
RES=$OUT/res-app; rm -rf "$RES" "$RES.aapt1-fixed"; cp -r "$BASE/src/main/res" "$RES"
NAVS=()
if [ -d "$RES/navigation" ]; then
  mkdir -p "$RES/xml"
  for f in "$RES"/navigation/*.xml; do n=$(basename "$f" .xml); NAVS+=("$n"); mv "$f" "$RES/xml/$n.xml"; done
  rmdir "$RES/navigation"
  grep -rl '@navigation/' "$RES" | xargs -r sed -i 's#@navigation/#@xml/#g'
fi
SARGS=(-S "$RES")
for d in "$T"/aars/main/*/; do
  if [ -d "$d/res" ]; then SARGS+=(-S "${d%/}/res"); fi
done
# make aapt2-era AAR values digestible for aapt 1
JAVA=${JAVA_HOME:+$JAVA_HOME/bin/}java
"$JAVA" "$BASE/scripts/AarResFix.java" "$RES" "$T"/aars/main/*/res
# every name of the given R classes keeps its given id
python3 "$BASE/scripts/public-xml.py" "$BASE/src/main/java" "$RES/values/public.xml" "$RES" "$T"/aars/main/*/res
# module packages whose R the code imports: aapt writes each a copy of the app's R
EXTRA=com.lansalor.commonaccount:com.lansalor.commonaccount.resources:com.lansalor.ble:com.lansalor.data:com.lansalor.domain:com.lansalor.helpcenter:com.lansalor.safe.resources:pingidsdk.pingidentity.com
# the app's assets (src/main/assets) go into the resource apk, where Robolectric's AssetManager reads them
ASSETS=(); if [ -d "$BASE/src/main/assets" ]; then ASSETS=(-A "$BASE/src/main/assets"); fi
"$AAPT" package -f -m --auto-add-overlay --no-version-vectors \
  -M "$MANIFEST" -I "$FW" "${SARGS[@]}" "${ASSETS[@]}" --extra-packages "$EXTRA" \
  -J "$GEN" --output-text-symbols "$OUT" \
  -F "$OUT/resources.ap_"
# R classes of the libraries: only their own symbols (from each AAR's R.txt), app-table values
"$JAVA" "$BASE/scripts/LibR.java" "$OUT/R.txt" "$GEN" "$T"/aars/main/*/

APP_PKG=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$MANIFEST" | head -1)
if [ ${#NAVS[@]} -gt 0 ]; then
  NAVCLS="    public static final class navigation {"
  for n in "${NAVS[@]}"; do NAVCLS+=" public static final int $n = xml.$n;"; done
  NAVCLS+=" }"
  for pkg in $APP_PKG ${EXTRA//:/ }; do
    # R.java ends with a line "}": drop it, append the alias class, close again
    RJ=$GEN/${pkg//.//}/R.java; sed -i '$ d' "$RJ"; printf '%s\n}\n' "$NAVCLS" >> "$RJ"
  done
fi
mkdir -p "$T/test-classes/com/android/tools"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<P
android_resource_apk=$OUT/resources.ap_
android_merged_manifest=$MANIFEST
android_custom_package=$APP_PKG
P
