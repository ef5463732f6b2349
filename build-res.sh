#!/bin/bash
# Unpacks the AAR dependencies and compiles the Android resources with Debian's aapt into the R
# classes and a resource package (.ap_) that Robolectric loads.
set -e
cd "$(dirname "$0")"
t=target
rm -rf $t/aar $t/generated-sources/r
mkdir -p $t/aar $t/generated-sources/r $t/classes $t/test-classes
res=(); pkgs=()
for a in $t/aars/*.aar; do
  d=$t/aar/$(basename $a .aar)
  unzip -qo $a -d $d
  [ -f $d/classes.jar ] && unzip -qo $d/classes.jar -d $t/classes
  if [ -d $d/res ]; then
    res+=(-S $d/res)
    pkgs+=($(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml))
  fi
done
for a in $t/test-aars/*.aar; do
  unzip -p $a classes.jar > $t/tmp.jar && unzip -qo $t/tmp.jar -d $t/test-classes
done
rm -f $t/tmp.jar
IFS=:; extra="${pkgs[*]}"; unset IFS
assets=(); [ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" "${assets[@]}" \
  --extra-packages "$extra" -I /usr/share/android-framework-res/framework-res.apk \
  -J $t/generated-sources/r -F $t/resources.ap_
mkdir -p $t/classes/com/android/tools
printf 'android_resource_apk=%s\nandroid_custom_package=com.ixtafen.cross_stitch\n' "$PWD/$t/resources.ap_" \
  > $t/classes/com/android/tools/test_config.properties
