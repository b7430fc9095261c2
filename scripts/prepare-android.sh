#!/usr/bin/env bash
# Run by Maven (generate-sources): unpacks the AARs, makes R and the resource APK with Debian's aapt,
# relocates the Kotlin Android Extensions plugin and writes Robolectric's config.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
rm -rf $T/aar $T/generated-sources/r $T/test-aar-classes
mkdir -p $T/aar $T/classes $T/test-aar-classes $T/generated-sources/r $T/assets $T/test-classes/com/android/tools
res_args=(); packages=()
for aar in $T/aar-files/test/*.aar; do
  name=$(basename "$aar" .aar); dir=$T/aar/$name
  unzip -qo "$aar" -d "$dir"
  dest=$T/classes
  [ -f "$T/aar-files/main/$name.aar" ] || dest=$T/test-aar-classes
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    if [ -f "$jar" ]; then unzip -qqo "$jar" -d "$dest"; fi
  done
  rm -rf "$dest/META-INF"
  if [ "$dest" = $T/classes ]; then
    [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ] && res_args+=(-S "$dir/res")
    [ -d "$dir/assets" ] && cp -r "$dir/assets/." $T/assets/
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done
cp -r src/main/assets/. $T/assets/
java -cp $T/tools/asm.jar:$T/tools/asm-commons.jar scripts/Relocate.java \
  $T/tools/kotlin-android-extensions.jar $T/tools/kotlin-android-extensions-relocated.jar
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk -S src/main/res "${res_args[@]}" -A $T/assets \
  -J $T/generated-sources/r -F $T/resources.ap_ --extra-packages "$(IFS=:; echo "${packages[*]}")"
javac -nowarn --release 8 -d $T/classes $(find $T/generated-sources/r -name R.java)
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_resource_apk=$PWD/$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.quatafen.book_reader
PROPS
