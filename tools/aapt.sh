#!/bin/bash
# Build step (run by maven-antrun-plugin): unpacks the AARs that dependency:copy-dependencies left in
# target/aar, puts their classes into target/classes, and runs Debian's aapt over the app's and the
# libraries' resources. Out: R classes in target/generated-sources/r, target/resources.ap_ for
# Robolectric. Usage: tools/aapt.sh <framework-res.apk>
set -e
T=target
rm -rf $T/aar-x $T/generated-sources/r
mkdir -p $T/aar-x $T/classes $T/generated-sources/r
res=()
pkgs=()
for aar in $T/aar/*.aar; do
    d=$T/aar-x/$(basename "$aar" .aar)
    unzip -qo "$aar" -d "$d"
    if [ -f "$d/classes.jar" ]; then
        unzip -qo "$d/classes.jar" -d $T/classes -x 'META-INF/*'
    fi
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
    if [ -d "$d/res" ]; then
        # What aapt 1 rejects in these AARs: <id name=.../>, a format on a framework attribute,
        # and forward @id/ references in layouts.
        find "$d/res" -name '*.xml' -exec sed -i -E \
            -e 's/<id name="([^"]*)"[[:space:]]*\/>/<item type="id" name="\1"\/>/g' \
            -e '/<attr [^>]*name="android:/ s/ format="[^"]*"//' {} +
        find "$d/res" -path '*/layout*' -name '*.xml' -exec sed -i 's/"@id\//"@+id\//g' {} +
        res+=(-S "$d/res")
    fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -A src/main/assets -I "$1" -J $T/generated-sources/r \
    --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -F $T/resources.ap_ 2>&1
