#!/bin/sh
# Puts the classes of the AAR libraries into the build's classes, links all resources with aapt2
# into resources.ap_ with R.java for the app and each library package, and tells Robolectric where they are.
set -e
T=${1:-target}; FW=/usr/share/android-framework-res/framework-res.apk
rm -rf $T/aarx $T/flat $T/generated-sources/r; mkdir -p $T/aarx $T/flat $T/generated-sources/r $T/classes $T/test-classes/com/android/tools
pk=""; R=""
for a in $T/aar/*.aar; do
  n=$(basename $a .aar); d=$T/aarx/$n; mkdir -p $d
  unzip -q -o $a -d $d
  [ -f $d/classes.jar ] && unzip -q -o $d/classes.jar -d $T/classes -x 'META-INF/*'
  if [ -d $d/res ] && [ -n "$(ls $d/res)" ]; then
    aapt2 compile --dir $d/res -o $T/flat/$n.zip
    R="$R -R $T/flat/$n.zip"
    pk="$pk:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml | head -1)"
  fi
done
aapt2 compile --dir src/main/res -o $T/flat/app.zip
aapt2 link -o $T/resources.ap_ -I $FW --manifest src/main/AndroidManifest.xml $R -R $T/flat/app.zip --auto-add-overlay \
  --java $T/generated-sources/r --extra-packages ${pk#:}
cat > $T/test-classes/com/android/tools/test_config.properties <<EOP
android_resource_apk=$(cd $T && pwd)/resources.ap_
android_merged_manifest=$(pwd)/src/main/AndroidManifest.xml
android_custom_package=com.meltatec.ibms
EOP
