#!/usr/bin/env bash
# Called by Maven (exec-maven-plugin, generate-sources) after maven-dependency-plugin
# has copied every AAR dependency to target/aar/<artifactId>.aar.
#  1. unpack each AAR to target/aar/<artifactId>/ and its classes.jar (+ libs/*.jar) into
#     target/classes (so they are on the compile and test class paths)
#  2. compile app res + all AAR res into target/resources.ap_ with Debian's aapt (v1),
#     generating R.java for the app and for each library package (except androidx.cardview,
#     whose R is hand-written in src/main/java) into target/generated-sources/r.
set -euo pipefail
BASE=${1:?basedir}
OUT=${2:?build dir}
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
for t in aapt unzip "$FRAMEWORK"; do
  command -v "$t" >/dev/null || [ -f "$t" ] || { echo "missing $t: apt-get install -y aapt android-framework-res unzip" >&2; exit 1; }
done
CLASSES="$OUT/classes"
GEN="$OUT/generated-sources/r"
mkdir -p "$CLASSES"
rm -rf "$GEN" && mkdir -p "$GEN"

res_args=()
pkgs=()
for aar in "$OUT"/aar/*.aar; do
  d=${aar%.aar}
  rm -rf "$d" && unzip -qo "$aar" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    if [ -f "$j" ]; then unzip -qo "$j" -d "$CLASSES"; fi
  done
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    # aapt2-only shorthand <id name="x"/> (lifecycle 2.3, savedstate 1.1) -> aapt v1 syntax
    find "$d/res" -path '*/values*/*.xml' -exec sed -i 's|<id name="\([^"]*\)"[[:space:]]*/>|<item type="id" name="\1"/>|g' {} +
    res_args+=(-S "$d/res")
  fi
  if [ -s "$d/R.txt" ]; then   # library had an R class -> aapt must generate one
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)
    if [ "$pkg" != "androidx.cardview" ]; then pkgs+=("$pkg"); fi
  fi
done

extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay \
  -M "$BASE/src/main/AndroidManifest.xml" \
  -S "$BASE/src/main/res" "${res_args[@]}" \
  -A "$BASE/src/main/assets" \
  -I "$FRAMEWORK" \
  --extra-packages "$extra" \
  -J "$GEN" \
  -F "$OUT/resources.ap_"
