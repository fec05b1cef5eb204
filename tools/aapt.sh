#!/usr/bin/env bash
# Build step run by Maven (generate-sources), after the AARs were copied into target/aars:
# unpacks them, puts each AAR's classes into target/classes, links the app's and the AARs' resources with
# Debian's aapt into target/resources.ap_ and R classes, and tells Robolectric where they are.
set -euo pipefail
cd "$(dirname "$0")/.."
out=target
rm -rf "$out/aar-res" "$out/generated-sources/r"
mkdir -p "$out/classes" "$out/aar-res" "$out/generated-sources/r" "$out/test-classes/com/android/tools"

res_args=(-S src/main/res)
packages=com.brivirex.sdk:com.brivirex.sdk.core
for file in "$out"/aars/*.aar; do
  name=$(basename "$file" .aar)
  aar="$out/aars/$name/"
  rm -rf "$aar" && unzip -q "$file" -d "$aar"
  for jar in "$aar"classes.jar "$aar"libs/*.jar; do
    [ -f "$jar" ] && unzip -oq "$jar" -d "$out/classes"
  done
  if [ -d "$aar"res ] && [ -n "$(ls -A "$aar"res)" ]; then
    # aapt rejects two forms that newer AARs use in their value files: rewrite a copy.
    cp -r "$aar"res "$out/aar-res/$name"
    find "$out/aar-res/$name" -path '*/values*/*.xml' -exec sed -i -E \
      -e 's#<id name="([^"]*)"( ?/>)#<item type="id" name="\1"\2#g' \
      -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' \
      -e 's#<attr name="(android:[^"]*)" format="[^"]*"#<attr name="\1"#g' {} +
    res_args+=(-S "$out/aar-res/$name")
  fi
  pkg=$(grep -o 'package="[^"]*"' "$aar"AndroidManifest.xml | head -1 | cut -d'"' -f2)
  [ -n "$pkg" ] && packages="$packages:$pkg"
done

aapt package -f -m -J "$out/generated-sources/r" -F "$out/resources.ap_" \
  -M src/main/AndroidManifest.xml "${res_args[@]}" --auto-add-overlay \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$packages"

cat > "$out/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$out/resources.ap_
android_custom_package=com.renbevo.plugins
EOF
