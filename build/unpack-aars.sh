#!/usr/bin/env bash
# Unzips each AAR copied to TARGET/aars: its classes.jar and libs/*.jar into TARGET/classes (this module's jar),
# its res/, AndroidManifest.xml and R.txt into TARGET/aar-res/NAME for aapt.
set -euo pipefail
target=$1
rm -rf "$target/classes" "$target/aar-res"
mkdir -p "$target/classes" "$target/aar-res"
for aar in "$target"/aars/*.aar; do
    name=$(basename "$aar" .aar)
    dir="$target/aar-res/$name"
    mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir" 'res/*' AndroidManifest.xml R.txt 'classes.jar' 'libs/*' 2>/dev/null || true
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -q -o "$jar" -d "$target/classes"
    done
    rm -rf "$dir/classes.jar" "$dir/libs"
done
# aapt v1 rejects the <id name="x"/> shorthand of some AARs
find "$target/aar-res" -path '*/res/values*/*.xml' -exec sed -i -E 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' {} +
