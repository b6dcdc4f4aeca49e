#!/bin/bash
# Desempaqueta los AAR copiados en target/aars (sus clases van a target/classes) y genera con aapt
# las clases R en target/generated-sources/r y el paquete de recursos target/app.ap_.
set -e
cd "$(dirname "$0")"
rm -rf target/aar
mkdir -p target/aar target/classes target/generated-sources/r
recursos=()
paquetes=()
for aar in target/aars/*.aar; do
    dir="target/aar/$(basename "$aar" .aar)"
    mkdir -p "$dir"
    (cd "$dir" && jar xf "../../../$aar")
    if [ -f "$dir/classes.jar" ]; then
        (cd target/classes && jar xf "../../$dir/classes.jar")
    fi
    if [ -n "$(ls "$dir/res" 2>/dev/null)" ]; then
        recursos+=(-S "$dir/res")
        paquetes+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
done
extra=$(IFS=:; echo "${paquetes[*]}")
aapt package -f -m --auto-add-overlay \
    -I /usr/share/android-framework-res/framework-res.apk \
    -M src/main/AndroidManifest.xml -S src/main/res "${recursos[@]}" \
    --extra-packages "$extra" \
    -J target/generated-sources/r -F target/app.ap_
