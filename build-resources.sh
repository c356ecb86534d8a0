#!/usr/bin/env bash
# Unpacks the AAR dependencies, makes R.java and the resource table with Debian's aapt,
# and tells Robolectric where the manifest and resources are. Run by Maven (generate-sources).
set -euo pipefail
cd "$(dirname "$0")"
T=target
rm -rf "$T/aar-x" && mkdir -p "$T/aar-x" "$T/classes" "$T/test-classes" "$T/generated-sources/r"
resdirs=() packages=()
for scope in compile runtime test; do
  [ -d "$T/aar/$scope" ] || continue
  [ "$scope" = test ] && out="$T/test-classes" || out="$T/classes"
  for aar in "$T/aar/$scope"/*.aar; do
    d="$T/aar-x/$(basename "$aar" .aar)"
    unzip -q -o "$aar" -d "$d"
    for jar in "$d/classes.jar" "$d"/libs/*.jar; do
      [ -f "$jar" ] && unzip -q -o "$jar" -d "$out"
    done
    if [ -d "$d/res" ] && [ "$scope" != test ]; then
      # aapt v1 rejects the short <id name="x"/> form
      find "$d/res" -path '*values*' -name '*.xml' -exec sed -i -E 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' {} +
      resdirs+=(-S "$d/res")
      packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
    fi
  done
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${resdirs[@]}" \
  -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk \
  -J "$T/generated-sources/r" -F "$T/resources.ap_" --extra-packages "$extra"
mkdir -p "$T/test-classes/com/android/tools"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
PROPS
rm -rf "$T/aar" "$T/aar-x"
