#!/bin/bash
set -e
[ -d node_modules ] || npm ci
C=node_modules/@capacitor/android/capacitor/src/main T=target P=com.getcapacitor.android
mvn -q dependency:copy-dependencies -DoutputDirectory=$T/dep
mkdir -p $T/gen $T/classes/com/android/tools
for a in $T/dep/*.aar; do
  d=${a%.aar}
  unzip -qo $a -d $d
  unzip -qo $d/classes.jar -d $T/classes
  P=$P:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml)
  [ ! -d $d/res ] || aapt2 compile --dir $d/res -o $d.zip
done
aapt2 compile --dir $C/res -o $T/dep/capacitor.zip
aapt2 compile --dir src/main/res -o $T/app.zip
awk '/class [a-z]+ \{/ { t = $5 } /static int/ { n = $4; if (t == "style") gsub("_", ".", n)
  printf "in.lorvolix.archerytms:%s/%s = 0x%x\n", t, n, $6 }' src/main/java/in/lorvolix/archerytms/R.java > $T/ids
aapt2 link -o $T/app.apk -I $T/dep/android-all-*.jar --manifest src/main/AndroidManifest.xml -A src/main/assets \
  -A $C/assets $T/dep/*.zip -R $T/app.zip --auto-add-overlay --java $T/gen --extra-packages $P --stable-ids $T/ids
rm -r $T/gen/in
javac -d $T/classes -cp "$T/classes:$T/dep/*" $(find $C/java $T/gen -name '*.java')
echo "android_resource_apk=$PWD/$T/app.apk
android_merged_manifest=$PWD/src/main/AndroidManifest.xml" > $T/classes/com/android/tools/test_config.properties
mvn -B -ntp test "$@"
