#!/usr/bin/env bash
# Run by Maven (pom.xml, generate-sources) after the AARs are copied into target/aar: unpacks
# them, puts their classes on the class path, then links the app's resources with theirs through
# Debian's aapt, which writes R.java and the resource package that Robolectric loads.
set -eu
cd "$(dirname "$0")/.."
out=target
mkdir -p "$out/classes" "$out/generated-sources/r" "$out/assets"
res=(-S src/main/res)
extra=()
for file in "$out"/aar/*.aar; do
    aar=${file%.aar}
    unzip -qo "$file" -d "$aar"
    [ -f "$aar/classes.jar" ] && unzip -qo "$aar/classes.jar" -d "$out/classes"
    for jar in "$aar"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d "$out/classes"
    done
    [ -d "$aar/res" ] && res+=(-S "$aar/res")
    if [ -s "$aar/R.txt" ]; then
        extra+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -n 1)")
    fi
done
packages=$(IFS=:; echo "${extra[*]}")
aapt package -f -m --auto-add-overlay \
    -M src/main/AndroidManifest.xml "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J "$out/generated-sources/r" -F "$out/resources.ap_" \
    ${packages:+--extra-packages "$packages"}
