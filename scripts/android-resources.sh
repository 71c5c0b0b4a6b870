#!/usr/bin/env bash
# Build step run by Maven (generate-sources): unpacks the AARs that maven-dependency-plugin copied
# to target/aars, puts their classes on the class path (target/classes), runs Debian's aapt over the
# app's resources and the AARs' resources, writes R for the app and for every library package whose
# classes use their own R, and tells Robolectric where the packaged resources are.
set -eu
target=$1
project=$(cd "$(dirname "$0")/.." && pwd)
framework=/usr/share/android-framework-res/framework-res.apk
aar_dir=$target/aar
classes=$target/classes
gen=$target/generated-sources/r
mkdir -p "$aar_dir" "$classes" "$gen"

res_args=()
packages=()
for aar in "$target"/aars/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$aar_dir/$name
  if [ ! -f "$dir/.done" ] || [ "$aar" -nt "$dir/.done" ]; then
    rm -rf "$dir"; mkdir -p "$dir"
    unzip -qq -o "$aar" -d "$dir"
    if [ -f "$dir/classes.jar" ]; then unzip -qq -o "$dir/classes.jar" -d "$classes"; fi
    for jar in "$dir"/libs/*.jar; do [ -f "$jar" ] && unzip -qq -o "$jar" -d "$classes"; done
    # Attributes newer than aapt's API 29 framework cannot be linked; they are dropped from the copy.
    # aapt v1 reads an id only in its <item type="id"> form.
    if [ -d "$dir/res" ]; then
      grep -rl "android:lStar" "$dir/res" | xargs -r sed -i "/android:lStar/d" || true
      grep -rl "<id name=" "$dir/res" | xargs -r sed -i 's/<id name=/<item type="id" name=/' || true
    fi
    touch "$dir/.done"
  fi
  package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
  # The old support library's resources clash with AndroidX's: only their R classes are written.
  case "$name" in
    support-*) ;;
    *) [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ] && res_args+=(-S "$dir/res") ;;
  esac
  if [ -n "$package" ] && [ -f "$dir/classes.jar" ] && unzip -p "$dir/classes.jar" | grep -aq "${package//.//}/R\\$"; then
    packages+=("$package")
  fi
done

app_res=()
[ -d "$project/src/main/res" ] && app_res=(-S "$project/src/main/res")
assets=()
[ -d "$project/src/main/assets" ] && assets=(-A "$project/src/main/assets")
extra=$(IFS=:; echo "${packages[*]}")
rm -rf "$gen"; mkdir -p "$gen"
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$project/src/main/AndroidManifest.xml" "${app_res[@]}" "${res_args[@]}" "${assets[@]}" \
  -I "$framework" -J "$gen" -F "$target/resources.ap_" --extra-packages "$extra"

mkdir -p "$classes/com/android/tools"
cat > "$classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$project/src/main/AndroidManifest.xml
android_merged_assets=$project/src/main/assets
android_resource_apk=$target/resources.ap_
android_custom_package=com.melrarix.concorderp
PROPS
