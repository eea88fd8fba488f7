#!/usr/bin/env bash
# Puts the classes of each AAR in target/aar on the class path (target/classes) and makes R with Debian's aapt:
# the app's res first, then each library's, against the framework given as $1.
set -euo pipefail
cd "$(dirname "$0")"
out=target/aar-x; rm -rf "$out" target/generated-sources/r; mkdir -p "$out" target/classes target/generated-sources/r
res=(); pkgs=()
for aar in target/aar/*.aar; do
    d="$out/$(basename "$aar" .aar)"; unzip -qo "$aar" -d "$d"
    for jar in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$jar" ] && unzip -qo "$jar" -d target/classes; done
    [ -d "$d/res" ] && res+=(-S "$d/res")
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    [ -s "$d/R.txt" ] && [ "$pkg" != androidx.recyclerview ] && pkgs+=("$pkg")
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay --extra-packages "$extra" -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -I "$1" -J target/generated-sources/r -F target/resources.ap_
