#!/usr/bin/env bash
# Run by Maven in generate-sources: unpacks the AndroidX AARs that maven-dependency-plugin copied,
# puts their classes on the class path and makes R and the resource package with Debian's aapt.
set -euo pipefail
t=target
rm -rf "$t/aar"
mkdir -p "$t/classes" "$t/test-classes/com/android/tools" "$t/generated-sources/r" "$t/assets"
res=()
packages=()
for aar in "$t"/aar-main/*.aar "$t"/aar-test/*.aar; do
    [ -f "$aar" ] || continue
    # The test copy holds the main AARs too: only the test-only ones are taken from it.
    [[ "$aar" == "$t"/aar-test/* && -f "$t/aar-main/$(basename "$aar")" ]] && continue
    dir="$t/aar/$(basename "$aar" .aar)"
    mkdir -p "$dir"
    unzip -qo "$aar" -d "$dir"
    case "$aar" in
        "$t"/aar-test/*) classes="$t/test-classes" ;;
        *) classes="$t/classes" ;;
    esac
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d "$classes" -x 'META-INF/*'
    done
    if [ -d "$dir/res" ] && [ "$classes" = "$t/classes" ]; then
        # Debian's aapt wants <item type="id"> where the AARs write <id>.
        find "$dir/res" -path '*/values*/*.xml' -exec sed -i 's|<id name="\([^"]*\)"[^>]*/>|<item type="id" name="\1"/>|g' {} +
        res+=(-S "$dir/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" \
    -I /usr/share/android-framework-res/framework-res.apk -J "$t/generated-sources/r" -F "$t/app.ap_"
# Robolectric finds the app through this file.
cat > "$t/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/$t/assets
android_resource_apk=$PWD/$t/app.ap_
android_custom_package=com.fendazo.flash.call.sms.bright.alert
EOF
