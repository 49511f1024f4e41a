#!/usr/bin/env bash
# Build step run by Maven (antrun, generate-sources): unpacks the AARs that copy-dependencies left in
# target/aars/<scope>, puts their classes into target/classes (test scope: target/test-classes),
# compiles the app's resources with theirs through aapt v1 into R.java and a resource APK, and tells
# Robolectric where the manifest and that APK are.
set -euo pipefail
t=target
framework=/usr/share/android-framework-res/framework-res.apk

# Clear what a previous AAR set left in the class folders.
[ -f $t/aar/files ] && (cd $t && xargs -d '\n' rm -f < aar/files)
rm -rf $t/aar $t/generated-sources/r
mkdir -p $t/aar $t/generated-sources/r $t/classes $t/test-classes/com/android/tools

res=()
pkgs=()
for aar in $t/aars/*/*.aar; do
  scope=$(basename "$(dirname "$aar")")
  dir=$t/aar/$(basename "$aar" .aar)
  out=classes
  [ "$scope" = test ] && out=test-classes
  unzip -qo "$aar" -d "$dir"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] || continue
    unzip -Z1 "$jar" | grep -v -e '/$' -e '^META-INF/MANIFEST.MF$' | sed "s#^#$out/#" >> $t/aar/files
    unzip -qo "$jar" -d $t/$out
    rm -f $t/$out/META-INF/MANIFEST.MF
  done
  if [ "$scope" != test ] && [ -d "$dir/res" ]; then
    # aapt v1 does not know aapt2's <id name="x"/>.
    find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i -E 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' {} +
    res+=(-S "$dir/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
  fi
done

aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I $framework \
  -S src/main/res "${res[@]}" --custom-package com.belverio.h5application \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -J $t/generated-sources/r -F $t/resources.ap_

printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\n' \
  "$PWD/src/main/AndroidManifest.xml" "$PWD/$t/resources.ap_" > $t/test-classes/com/android/tools/test_config.properties
