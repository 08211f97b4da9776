#!/usr/bin/env bash
# Android resource step for the Maven build (run by exec-maven-plugin in generate-sources).
# Input : target/aars/*.aar (copied there by maven-dependency-plugin), src/main/res, src/main/AndroidManifest.xml
# Output: target/classes/            <- classes.jar (+ libs/*.jar) of every AAR, unzipped
#         target/generated-sources/r <- R.java for com.obvonix.musclefitness and for every AAR package (same ids)
#         target/android/app.ap_     <- resource apk (aapt v1) used by Robolectric
#         target/test-classes/com/android/tools/test_config.properties
set -euo pipefail
cd "$(dirname "$0")"
B=$PWD/target OUT=$PWD/target/android GEN=$PWD/target/generated-sources/r
FW=/usr/share/android-framework-res/framework-res.apk   # API 29, from Debian's android-framework-res
rm -rf "$OUT" "$GEN"
mkdir -p "$OUT/fw/res/values" "$OUT/aar" "$GEN" "$B/classes" "$B/test-classes/com/android/tools"

# android:lStar (API 31) is used by androidx.core >= 1.7 but unknown to the API 29 framework-res:
# declare it, with its real id (javap -constants 'android.R$attr' on android-all), in a tiny extra include.
echo '<manifest package="android"/>' > "$OUT/fw/AndroidManifest.xml"
cat > "$OUT/fw/res/values/attrs.xml" <<'XML'
<resources>
  <attr name="lStar" format="float"/>
  <public type="attr" name="lStar" id="0x01010647"/>
</resources>
XML
aapt package -f -x -M "$OUT/fw/AndroidManifest.xml" -S "$OUT/fw/res" -F "$OUT/fw.apk"

RES=() PKGS=()
for aar in "$B"/aars/*.aar; do
  d=$OUT/aar/$(basename "$aar" .aar)
  unzip -qo "$aar" -d "$d"
  for jar in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -d "$B/classes"
  done
  if [ -d "$d/res" ]; then
    # aapt v1 rejects <id name=".."/> and a format on re-declared android: attrs (both fine for aapt2)
    find "$d/res" -path '*/values*' -name '*.xml' -exec sed -E -i \
      -e 's#<id name="([^"]*)"\s*/>#<item name="\1" type="id"/>#g' \
      -e '/<attr [^>]*name="android:/ s/ format="[^"]*"//' {} +
    RES+=(-S "$d/res")
  fi
  # a library with a non-empty R.txt references its own R class: generate it (--extra-packages)
  if [ -s "$d/R.txt" ]; then
    PKGS+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done

# the manifest carries its own <uses-sdk> (Robolectric reads targetSdkVersion from this text file)
cp src/main/AndroidManifest.xml "$OUT/AndroidManifest.xml"

ASSETS=() ; [ -d src/main/assets ] && ASSETS=(-A src/main/assets)
EXTRA=$(IFS=:; echo "${PKGS[*]}")
# one aapt run: app res first (wins over libraries), R.java with the same ids for the app and every library
aapt package -f -m --auto-add-overlay \
  -M "$OUT/AndroidManifest.xml" -I "$FW" -I "$OUT/fw.apk" \
  -S src/main/res "${RES[@]}" "${ASSETS[@]}" \
  ${EXTRA:+--extra-packages "$EXTRA"} -J "$GEN" -F "$OUT/app.ap_" \
  2> "$OUT/aapt.log" || { grep -v 'ResourceType W' "$OUT/aapt.log" >&2; exit 1; }

rm -rf "$B/aars"   # consumed; the next build copies a fresh set (no stale versions left behind)

cat > "$B/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$OUT/app.ap_
android_merged_manifest=$OUT/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
android_custom_package=com.obvonix.musclefitness
PROPS
