#!/usr/bin/env bash
# Build step run by Maven (generate-sources): unpacks the AARs and compiles all resources with Debian aapt.
# Unpacks the AARs' classes into target/classes and compiles all resources with aapt into R.java and an apk for Robolectric.
set -euo pipefail
t=${1:-target}
mkdir -p $t/classes $t/generated-sources/r $t/test-classes
res=() pkgs=()
for a in $t/aar-test/*.aar; do unzip -qo "$a" classes.jar -d $t/aar-test/x && (cd $t/test-classes && unzip -qo ../aar-test/x/classes.jar); done
for a in $t/aar/*.aar; do d=${a%.aar}; [ -d "$d" ] || unzip -qo "$a" -d "$d"; done
for d in $t/aar/*/; do
  [ -f "$d/classes.jar" ] && (cd $t/classes && unzip -qo "../../$d/classes.jar")
  for j in "$d"/libs/*.jar; do [ -f "$j" ] && (cd $t/classes && unzip -qo "../../$j"); done
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then res+=(-S "$d/res"); fi
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$p" ] && pkgs+=("$p")
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml -S src/main/res -A src/main/assets "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J $t/generated-sources/r -F $t/resources.ap_ --extra-packages "$extra"
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\n' "$PWD/$t/resources.ap_" "$PWD/src/main/AndroidManifest.xml" > $t/classes/test_config.tmp
mkdir -p $t/test-classes/com/android/tools && mv $t/classes/test_config.tmp $t/test-classes/com/android/tools/test_config.properties
# the app keeps its own Manifest.java
rm -f $t/generated-sources/r/cn/prironor/app/Manifest.java
rm -rf $t/classes/META-INF $t/test-classes/META-INF
