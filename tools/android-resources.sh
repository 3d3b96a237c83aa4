#!/bin/sh
# Unpacks the AARs that Maven copied to <target>/aar: their classes go into <target>/classes (on the
# compile and test class paths), their res/ folders into aapt. aapt then writes R for the app, the
# library and every AAR package, and the binary resources (.ap_) that Robolectric reads.
set -e
T=$1
mkdir -p "$T/aar-x" "$T/generated-sources/r" "$T/classes" "$T/test-classes/com/android/tools"
RES="-S src/main/res"
PKGS=com.valroto.dudesdk
for a in "$T"/aar/*.aar; do
    d="$T/aar-x/$(basename "$a" .aar)"
    rm -rf "$d"
    unzip -qo "$a" -d "$d"
    [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$T/classes"
    if [ -d "$d/res" ] && [ -n "$(ls "$d/res")" ]; then
        RES="$RES -S $d/res"
        PKGS="$PKGS:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")"
    fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml $RES -A src/main/assets \
    -I /usr/share/android-framework-res/framework-res.apk -J "$T/generated-sources/r" \
    -F "$T/resources.ap_" --extra-packages "$PKGS"
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=com.syrevel.valroto\n' \
    "$PWD/src/main/AndroidManifest.xml" "$(cd "$T" && pwd)/resources.ap_" \
    > "$T/test-classes/com/android/tools/test_config.properties"
