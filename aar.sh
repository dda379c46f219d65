#!/bin/bash
# Run by exec-maven-plugin in generate-sources, in ${project.basedir}, after
# dependency:copy-dependencies put every AAR (all scopes) into target/aar.
set -eu
T=target; X=$T/aar/x; R=$T/generated-sources/r; FW=/usr/share/android-framework-res/framework-res.apk
rm -rf $X $R; mkdir -p $X $R $T/classes $T/test-classes/com/android/tools
S=(); P=()
for f in $T/aar/*.aar; do
  d=$X/$(basename $f .aar); unzip -q -o $f -d $d
  # AAR code goes where javac and surefire already look: target/classes
  for j in $d/classes.jar $d/libs/*.jar; do [ -f $j ] && unzip -q -o $j -d $T/classes; done
  if [ -d $d/res ]; then
    S+=(-S $d/res)
    # aapt v1 cannot read some aapt2-era res: <id name=..>, format= on android: attrs, forward @id refs
    find $d/res -path '*/values*' -name '*.xml' -exec sed -i -E \
      -e 's/<id name="([^"]*)" *\/>/<item type="id" name="\1"\/>/g' -e 's/<attr format="[^"]*" name="android:/<attr name="android:/g' {} +
    find $d/res -name '*.xml' ! -path '*/values*' -exec sed -i 's/"@id\//"@+id\//g' {} +
  fi
  # an R class for each library package whose code uses it (androidx.lifecycle.runtime.R is hand-written in src)
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml | head -1)
  if [ "$p" != androidx.lifecycle.runtime ] && unzip -p $d/classes.jar | grep -qa "${p//.//}/R\\$"; then P+=($p); fi
done
EXTRA=$(IFS=:; echo "${P[*]}")
aapt package -f -m --auto-add-overlay --extra-packages "$EXTRA" -M src/main/AndroidManifest.xml -A src/main/assets -S src/main/res "${S[@]}" \
  -I $FW -J $R -F $T/resources.ap_
cat > $T/test-classes/com/android/tools/test_config.properties <<P
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_resources=$PWD/src/main/res
android_merged_assets=$PWD/src/main/assets
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=app.alsaria
P
