#!/usr/bin/env bash
# The resource step of the Maven build (generate-sources): unpacks the AARs that the pom copied to
# target/aar (classes onto the class path, res into aapt2), compiles the app's and the libraries' res
# with Debian's aapt2, links them against framework-res.apk with stable ids taken from AppResources.java
# (so that R.<type>.<name> == AppResources.<type>.<name>), writes the R sources and hands the linked APK
# to Robolectric through com/android/tools/test_config.properties.
set -euo pipefail
cd "$(dirname "$0")"
T=${1:-$PWD/target}
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
rm -rf "$T/aar-x" "$T/res-flat" "$T/generated-sources/r"
mkdir -p "$T/aar-x" "$T/res-flat" "$T/generated-sources/r" "$T/classes" "$T/test-classes/com/android/tools"

packages=()
overlays=()
for aar in "$T"/aar/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$T/aar-x/$name
  unzip -qo "$aar" -d "$dir"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -d "$T/classes" -x 'META-INF/*'
  done
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    aapt2 compile --dir "$dir/res" -o "$T/res-flat/$name.zip"
    overlays+=(-R "$T/res-flat/$name.zip")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
  fi
done
aapt2 compile --dir src/main/res -o "$T/res-flat/app.zip"

# AppResources' nested classes and fields become aapt2 stable ids; a style's name is written with dots
python3 - src/main/java/com/example/marketplace/AppResources.java > "$T/stable-ids.txt" <<'PY'
import re, sys
kind = None
for line in open(sys.argv[1]):
    m = re.search(r'static final class (\w+)', line)
    if m:
        kind = m.group(1)
    m = re.search(r'public static int (\w+) = (0x[0-9a-fA-F]+);', line)
    if m and kind:
        name = m.group(1).replace('_', '.') if kind == 'style' else m.group(1)
        print(f'com.example.marketplace:{kind}/{name} = {m.group(2)}')
PY

extra=$(IFS=:; echo "${packages[*]}")
aapt2 link -o "$T/marketplace.apk" -I "$FRAMEWORK" --manifest src/main/AndroidManifest.xml \
  --auto-add-overlay --stable-ids "$T/stable-ids.txt" --java "$T/generated-sources/r" \
  --extra-packages "$extra" "${overlays[@]}" -R "$T/res-flat/app.zip"

cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$T/marketplace.apk
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.example.marketplace
PROPS
