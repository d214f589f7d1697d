#!/usr/bin/env bash
# Android part of the Maven build (generate-sources): unpacks the AARs and apklibs that Maven copied to target/aars,
# puts their classes on the class path, makes R (app, second app and every library) and the resources apk
# with Debian's aapt, and writes the config through which Robolectric finds the app.
set -euo pipefail
fw=$1 t=${2:-target}
rm -rf $t/aar $t/generated-sources/apklib
mkdir -p $t/aar $t/classes $t/test-classes/com/android/tools $t/generated-sources/r $t/generated-sources/apklib
res=() pkgs=(com.velbeno.alpha.anhui)
for a in $t/aars/test/*.aar; do
  name=$(basename "$a" .aar) d=$t/aar/$name dest=$t/test-classes
  [[ -e $t/aars/main/$name.aar ]] && dest=$t/classes
  unzip -qo "$a" -d "$d"
  [[ -f $d/classes.jar ]] && unzip -qo "$d/classes.jar" -d "$dest" -x 'META-INF/*'
  [[ $dest == $t/classes ]] || continue
  [[ -d $d/res ]] && res+=(-S "$d/res")
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done
for a in $t/aars/main/*.apklib; do # apklib: sources (a source root) and res, no classes
  d=$t/aar/$(basename "$a" .apklib)
  unzip -qo "$a" -d "$d"
  cp -r "$d/src/." $t/generated-sources/apklib/
  res+=(-S "$d/res")
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done
assets=(); [[ -d src/main/assets ]] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$fw" -S src/main/res "${res[@]}" \
  "${assets[@]}" --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -J $t/generated-sources/r -F $t/resources.ap_
cat > $t/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$(realpath $t)/resources.ap_
PROPS
