# Unpacks the aars, compiles the resources with Debian's aapt into R.java and target/resources.ap_,
# and writes Robolectric's test_config.properties (recipe of shared BUILD.md).
set -euo pipefail
T=${1:-$PWD/target} M=$PWD/src/main/AndroidManifest.xml
rm -rf "$T/aar" "$T/classes" "$T/generated-sources/r"  # classes: no stale aar classes; javac refills it
mkdir -p "$T/aar" "$T/classes" "$T/generated-sources/r" "$T/test-classes/com/android/tools"
mapfile -d : -t A < "$T/aars.txt"
S=() P=() i=0
for a in "${A[@]}"; do
  d=$T/aar/$((i++))-$(basename "$a" .aar)
  unzip -qo "$a" -d "$d" && unzip -qo "$d/classes.jar" -d "$T/classes"
  if [ -d "$d/res" ]; then S+=(-S "$d/res"); fi
  if [ -s "$d/R.txt" ]; then P+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")"); fi
done
# aapt1 does not know aapt2's <id name=".."/> shorthand used by some aars
find "$T/aar" -path '*/res/values*/*.xml' -exec sed -i 's/<id name=/<item type="id" name=/g' {} +
P+=(com.dalsanex.sdk com.viewpagerindicator)  # app code references these packages' R too
aapt package -f -m --auto-add-overlay -M "$M" -S src/main/res "${S[@]}" -A src/main/assets \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$(IFS=:; echo "${P[*]}")" \
  -J "$T/generated-sources/r" -F "$T/resources.ap_"
find "$T/generated-sources/r" -name Manifest.java -delete  # aapt -J writes one per package; app has a checked-in one
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=%s\n' "$M" \
  "$T/resources.ap_" com.ralnevo.airportsproduction >"$T/test-classes/com/android/tools/test_config.properties"
