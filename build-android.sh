#!/usr/bin/env bash
# Android build steps Maven has no plugin for here: unpacks the aars that dependency:copy-dependencies
# put in BUILD/aar, makes R and the resource package with Debian's aapt, builds the JNI library
# "run" with gcc, and writes the config Robolectric reads.
# Usage: build-android.sh BUILD_DIR JAVA_HOME
set -euo pipefail
root=$(cd "$(dirname "$0")" && pwd)
build=$1
jdk=$2
[ -d "$jdk/include" ] || jdk=$(dirname "$jdk")
framework=/usr/share/android-framework-res/framework-res.apk

mkdir -p "$build/aar-classes" "$build/aar-res" "$build/jni" "$build/robolectric-config/com/android/tools"
packages=()
resdirs=()
for aar in "$build"/aar/*.aar; do
  name=$(basename "$aar" .aar)
  dir="$build/aar-res/$name"
  if [ ! -f "$dir/AndroidManifest.xml" ] || [ "$aar" -nt "$dir/AndroidManifest.xml" ]; then
    rm -rf "$dir"; mkdir -p "$dir"
    unzip -qo "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -f "$jar" ] && unzip -qo "$jar" -d "$build/aar-classes"
    done
  fi
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
  [ -n "$pkg" ] && packages+=("$pkg")
  [ -d "$dir/res" ] && resdirs+=(-S "$dir/res")
done

gen="$build/generated-sources/r"
rm -rf "$gen"; mkdir -p "$gen"
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
  -M "$root/src/main/AndroidManifest.xml" -S "$root/src/main/res" "${resdirs[@]}" \
  -A "$root/src/main/assets" -I "$framework" --extra-packages "$extra" \
  -J "$gen" -F "$build/resources.ap_"

gcc -shared -fPIC -O2 -I"$jdk/include" -I"$jdk/include/linux" \
  -o "$build/jni/librun.so" "$root/src/main/jni/run.c"

cat > "$build/robolectric-config/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_resource_apk=$build/resources.ap_
android_merged_assets=$root/src/main/assets
android_custom_package=com.galnolia.runtogether
PROPS
