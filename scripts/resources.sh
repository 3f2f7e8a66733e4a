#!/usr/bin/env bash
# Unpacks the AARs that maven-dependency-plugin copied to target/aars, puts their classes where javac
# and surefire look (target/classes, target/test-classes), and runs aapt over the app's resources and
# the AARs' resources: R classes, the resource package and Robolectric's test_config.properties.
# Called by Maven in generate-sources: resources.sh <project dir> <target dir>
set -euo pipefail
base=$1
target=$2
manifest=$base/src/main/AndroidManifest.xml
app_package=com.nxtools.app.cn3.booster
# R classes that the code imports under other packages, made from the same resources
extra=com.nx.lib.res:com.nx.base.res:com.nx.ads.res:com.nx.ad.res:com.nx.sdk.coinad:com.qq.e:com.bun.miitmdid

unpack() { # <aar> <classes dir>
  local dir=$target/aars/unpacked/$(basename "$1" .aar)
  rm -rf "$dir" && mkdir -p "$dir" "$2"
  unzip -q -o "$1" -d "$dir"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -q -o "$jar" -d "$2"
  done
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args+=(-S "$dir/res")
    extra=$extra:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  fi
}

res_args=()
for aar in "$target"/aars/main/*.aar; do unpack "$aar" "$target/classes"; done
test_res=("${res_args[@]}")
for aar in "$target"/aars/test/*.aar; do [ -f "$aar" ] && unpack "$aar" "$target/test-classes"; done
res_args=("${test_res[@]}")

mkdir -p "$target/generated-sources/r"
assets=()
[ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
aapt package -f -m --auto-add-overlay -M "$manifest" -S "$base/src/main/res" "${res_args[@]}" "${assets[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$target/generated-sources/r" \
  -F "$target/booster.ap_" --extra-packages "$extra"

mkdir -p "$target/test-classes/com/android/tools"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$target/booster.ap_
android_merged_manifest=$manifest
android_custom_package=$app_package
PROPS
