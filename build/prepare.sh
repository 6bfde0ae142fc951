#!/bin/sh
# Unpacks the AARs that maven-dependency-plugin copied (classes into the class folders, res and
# manifests beside them) and makes R with Debian's aapt. Called by pom.xml at generate-sources.
set -e
target="$1"; framework="$2"; base=$(cd "$(dirname "$0")/.." && pwd)
mkdir -p "$target/classes" "$target/test-classes" "$target/generated-sources/r"
res_args=""; packages="android.support.v7.recyclerview"
for kind in main test; do
  [ -d "$target/aar/$kind" ] || continue
  for aar in "$target/aar/$kind"/*.aar; do
    dir="$target/aar/x/$(basename "$aar" .aar)"
    if [ ! -d "$dir" ]; then
      mkdir -p "$dir" && (cd "$dir" && jar xf "$aar")
      if [ -f "$dir/classes.jar" ]; then
        out="$target/classes"; [ "$kind" = test ] && out="$target/test-classes"
        (cd "$out" && jar xf "$dir/classes.jar" && rm -rf META-INF)
      fi
    fi
    if [ "$kind" = main ] && [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
      res_args="$res_args -S $dir/res"
      pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
      [ -n "$pkg" ] && packages="$packages:$pkg"
    fi
  done
done
aapt package -f -m --auto-add-overlay --extra-packages "$packages" \
  -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" $res_args \
  -A "$base/src/main/assets" -I "$framework" \
  -J "$target/generated-sources/r" -F "$target/resources.ap_"
mkdir -p "$target/native"
