#!/bin/bash
# Called by maven-antrun-plugin (pom.xml, generate-sources) with the AAR files, ':'-separated.
# Unpacks each AAR's classes into target/classes and runs aapt once over the app's and every
# AAR's res: R classes in target/generated-sources/r, resources in target/resources.ap_.
set -euo pipefail
base=$PWD
rm -rf target/aar target/generated-sources/r
mkdir -p target/aar target/classes target/generated-sources/r
res=()
pkgs=()
IFS=: read -ra aars <<< "$1"
for aar in "${aars[@]}"; do
    dir=$base/target/aar/$(basename "$aar" .aar)
    mkdir -p "$dir"
    (cd "$dir" && jar xf "$aar")
    for j in "$dir"/classes.jar "$dir"/libs/*.jar; do
        if [ -f "$j" ]; then (cd target/classes && jar xf "$j"); fi
    done
    if [ -d "$dir/res" ]; then res+=(-S "$dir/res"); fi
    pkgs+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
done
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd:)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk -J target/generated-sources/r \
    -F target/resources.ap_ --extra-packages "$extra" 2>&1
