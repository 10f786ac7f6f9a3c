#!/usr/bin/env bash
# Build step (run by Maven at generate-sources): puts the AARs' classes on the class paths,
# links the resources with Debian's aapt keeping every id the given R classes hold, and
# tells Robolectric where the linked resources are.
set -euo pipefail
framework=$1
cd "$(dirname "$0")/.."
target=$PWD/target
mkdir -p "$target/aar-unpacked" "$target/classes" "$target/test-aar-classes" "$target/test-classes/com/android/tools"

unpack() { # AAR file, folder its classes go to
    local name dir
    name=$(basename "$1" .aar)
    dir=$target/aar-unpacked/$name
    if [ ! -d "$dir" ]; then
        unzip -qo "$1" -d "$dir"
    fi
    if [ -f "$dir/classes.jar" ]; then
        unzip -qo "$dir/classes.jar" -x 'META-INF/*' -d "$2" >/dev/null || [ $? -eq 11 ]
    fi
}

res_dirs=() packages=()
for aar in "$target"/aar/*.aar; do
    unpack "$aar" "$target/classes"
    dir=$target/aar-unpacked/$(basename "$aar" .aar)
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        res_dirs+=("$dir/res")
    fi
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
done
for aar in "$target"/aar-test/*.aar; do
    [ -e "$target/aar/$(basename "$aar")" ] || unpack "$aar" "$target/test-aar-classes"
done

python3 build/public_ids.py "$target/generated-res/values/public.xml" src/main/java src/main/res "${res_dirs[@]}"
res_args=()
for dir in "${res_dirs[@]}"; do res_args+=(-S "$dir"); done
# the library packages whose R their own code reads: the AARs', and the in-tree font view's, which
# has no R of its own in the tree
packages+=(com.google.zxing.client.android)
extra=$(printf '%s\n' "${packages[@]}" | sort -u | grep -vx "${packages[0]}" | paste -sd: -)
mkdir -p "$target/generated-sources/aapt"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res \
    -S "$target/generated-res" "${res_args[@]}" -A src/main/assets -I "$framework" \
    -J "$target/generated-sources/aapt" --custom-package "${packages[0]}" --extra-packages "$extra" \
    -F "$target/resources.ap_"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_merged_assets=$PWD/src/main/assets
android_custom_package=com.zentetor.consumer.fx
PROPS
