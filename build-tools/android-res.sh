#!/usr/bin/env bash
# Unpacks the AndroidX AARs copied by maven-dependency-plugin, puts their classes on the class
# path and links their res with the app's by Debian's aapt, which writes R and target/resources.ap_.
set -euo pipefail
base=$1
target=$2
aars=$target/aar
work=$target/aar-unpacked
mkdir -p "$work" "$target/classes" "$target/androidx-test-classes" "$target/generated-sources/aapt"
res_args=()
packages=()
for aar in "$aars"/*.aar; do
    name=$(basename "$aar" .aar)
    dir=$work/$name
    if [ ! -d "$dir" ]; then
        mkdir -p "$dir"
        unzip -q -o "$aar" -d "$dir"
    fi
    # androidx.test is Robolectric's own; surefire adds its classes to the test class path
    case "$name" in
        androidx.test*) classes=$target/androidx-test-classes ;;
        *) classes=$target/classes ;;
    esac
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -q -o "$jar" -d "$classes"
    done
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        res_args+=(-S "$dir/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
    -M "$base/src/main/AndroidManifest.xml" \
    -S "$base/src/main/res" "${res_args[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J "$target/generated-sources/aapt" \
    --custom-package com.nat.PCStartShutdownandMoreLite.app \
    --extra-packages "$extra" \
    -F "$target/resources.ap_"
