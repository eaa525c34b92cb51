#!/usr/bin/env bash
# Makes R (for the app package and every library package with resources) and the resources apk with Debian's
# aapt, and tells Robolectric where they are. Usage: aapt.sh APP_TARGET LIBS_TARGET PROJECT_ROOT
set -euo pipefail
target=$1 libs=$2 root=$3
framework=/usr/share/android-framework-res/framework-res.apk
sources=(-S "$root/src/main/res") packages=()
for dir in "$libs"/aar-res/*; do
    [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ] && sources+=(-S "$dir/res")
    if [ -s "$dir/R.txt" ]; then
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
done
assets=()
[ -d "$root/src/main/assets" ] && assets=(-A "$root/src/main/assets")
rm -rf "$target/generated-sources/r"
mkdir -p "$target/generated-sources/r" "$target/test-classes/com/android/tools"
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --no-crunch -M "$root/src/main/AndroidManifest.xml" -I "$framework" \
    "${sources[@]}" "${assets[@]}" -J "$target/generated-sources/r" \
    --custom-package org.elrofen.tycmemberapp --extra-packages "$extra" \
    --output-text-symbols "$target" -F "$target/resources.ap_"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$target/resources.ap_
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_merged_assets=$root/src/main/assets
android_custom_package=org.elrofen.tycmemberapp
PROPS
