#!/bin/sh
# Run by Maven in generate-sources: unpacks the support-library AARs that Maven copied to
# target/aar (classes into target/classes, androidx.test's monitor into target/test-classes),
# makes R for the app and for each AAR with a res/ folder with Debian's aapt, builds the native
# library stand-in, and writes the config through which Robolectric finds the app's manifest,
# resources and assets.
set -e
T=target
ROOT=$(pwd)
rm -rf "$T/aar-x" "$T/generated-sources/r"
mkdir -p "$T/aar-x" "$T/classes" "$T/test-classes/com/android/tools" "$T/generated-sources/r"
RES=""
PKGS=""
for a in "$T"/aar/*.aar "$T"/aar-test/*.aar; do
    [ -f "$a" ] || continue
    d="$T/aar-x/$(basename "$a" .aar)"
    mkdir -p "$d"
    unzip -qo "$a" -d "$d"
    case "$a" in
        "$T"/aar-test/*) out="$T/test-classes" ;;
        *) out="$T/classes" ;;
    esac
    if [ -f "$d/classes.jar" ]; then
        unzip -qo "$d/classes.jar" -d "$out"
    fi
    if [ "$out" = "$T/classes" ] && [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
        RES="$RES -S $d/res"
        PKGS="$PKGS:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)"
    fi
done
rm -rf "$T/classes/META-INF" "$T/test-classes/META-INF"

aapt package -f -m --auto-add-overlay \
    -M src/main/AndroidManifest.xml -S src/main/res $RES -A src/main/assets \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J "$T/generated-sources/r" --extra-packages "${PKGS#:}" \
    -F "$T/resources.ap_"

mkdir -p "$T/native"
gcc -shared -fPIC -o "$T/native/libiconv.so" stubs/native/iconv.c

cat > "$T/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$ROOT/src/main/AndroidManifest.xml
android_merged_resources=$ROOT/src/main/res
android_merged_assets=$ROOT/src/main/assets
android_resource_apk=$ROOT/$T/resources.ap_
android_custom_package=com.draneno.konnect
EOF
