#!/bin/bash
# Run by the Maven build in target/ with the project's root as $1: unpacks each AAR that
# maven-dependency-plugin copied to aars/, puts its classes into classes/ (where javac and surefire
# see them), and has Debian's aapt compile src/main/res with the AARs' res/ into R (for the app and
# for each library package with resources) and the resource package resources.ap_, which
# Robolectric finds through com/android/tools/test_config.properties on the test class path.
set -e
ROOT=$1
rm -rf aar generated-sources/r
mkdir -p aar classes generated-sources/r test-classes/com/android/tools
RES=
PKGS=
SEEN=
for a in aars/*.aar; do
    d=aar/$(basename "$a" .aar)
    unzip -qo "$a" -d "$d"
    if [ -f "$d/classes.jar" ]; then unzip -qo "$d/classes.jar" -d classes; fi
    # aapt refuses the same attributes twice: a res/ that repeats an earlier one (support-compat's
    # is androidx core's) is given once, and its package's R still gets the same names.
    if [ -d "$d/res" ]; then
        SUM=$(cd "$d/res" && find . -type f | sort | xargs -r cat | md5sum)
        case "$SEEN" in *"$SUM"*) ;; *) SEEN="$SEEN $SUM"; RES="$RES -S $d/res" ;; esac
    fi
    if [ -s "$d/R.txt" ]; then
        PKGS="$PKGS:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")"
    fi
done
rm -rf classes/META-INF
aapt package -f -m --auto-add-overlay -M "$ROOT/src/main/AndroidManifest.xml" \
    -S "$ROOT/src/main/res" $RES -I /usr/share/android-framework-res/framework-res.apk \
    --extra-packages "${PKGS#:}" -J generated-sources/r -F resources.ap_
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=com.dalsaren.dvrviewer\n' \
    "$ROOT/src/main/AndroidManifest.xml" "$PWD/resources.ap_" > test-classes/com/android/tools/test_config.properties
