#!/bin/sh
# Packs src/main/res with aapt so that each resource keeps the id that the committed R.java gives it.
set -e
R=src/main/java/com/obbetia/engineer/R.java
FW=/usr/share/android-framework-res/framework-res.apk
OUT=target/res-build
rm -rf $OUT && mkdir -p $OUT/names $OUT/res
aapt package -f -m -J $OUT/names -M src/main/AndroidManifest.xml -S src/main/res -I $FW
cp -r src/main/res/. $OUT/res/
ids() { awk 'BEGIN {RS="[;{}]"} /class [a-z]+ *$/ {t=$NF} /int [A-Za-z0-9_]+ *=/ {sub(/.*int /,""); sub(/=/," "); print t, $1, $2}' "$1"; }
ids $R > $OUT/committed.txt
{ echo '<resources>'
  ids $(find $OUT/names -name R.java) | grep -v '^styleable ' | while read t n v; do
    c=$(awk -v t=$t -v n=$n '$1==t && $2==n {print $3; exit}' $OUT/committed.txt)
    [ -n "$c" ] || continue
    [ $t = id ] && printf '  <item type="id" name="%s"/>\n' $n
    printf '  <public type="%s" name="%s" id="0x%08x"/>\n' $t $n $c
  done
  echo '</resources>'; } > $OUT/res/values/public.xml
aapt package -f -M src/main/AndroidManifest.xml -S $OUT/res -I $FW -F target/resources.ap_
mkdir -p target/test-classes/com/android/tools
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_custom_package=com.obbetia.engineer\n' "$PWD/target/resources.ap_" "$PWD/src/main/AndroidManifest.xml" > target/test-classes/com/android/tools/test_config.properties
mkdir -p target/aar/monitor && (cd target/aar/monitor && jar xf ../monitor.aar classes.jar)
