#!/bin/sh
# Prepares what the Maven build needs: the AARs (unpacked, their classes.jar on the class path),
# the key databases built from their SQL text, and R plus the resource package from aapt.
set -e
cd "$(dirname "$0")"
if ! command -v aapt >/dev/null || [ ! -f /usr/share/android-framework-res/framework-res.apk ] || ! command -v sqlite3 >/dev/null || ! command -v unzip >/dev/null; then
  apt-get update -qq && apt-get install -y -qq aapt android-framework-res sqlite3 unzip >/dev/null
fi
command -v npm >/dev/null || { apt-get update -qq && apt-get install -y -qq npm >/dev/null; }
T=target
if [ ! -f $T/aar/.done ]; then
  mvn -q -f aars/pom.xml dependency:copy-dependencies -Dmdep.stripVersion=true -DoutputDirectory=../$T/aar
  for f in $T/aar/*.aar; do d=${f%.aar}; rm -rf $d; mkdir -p $d; unzip -qo $f -d $d; done
  touch $T/aar/.done
fi
# the fact sheets' scripts, from the npm registry: jQuery and mark.js's jQuery build
if [ ! -f $T/npm/.done ]; then
  rm -rf $T/npm && mkdir -p $T/npm
  (cd $T/npm && npm pack -q jquery@3.7.1 mark.js@8.11.1 >/dev/null)
  for f in $T/npm/*.tgz; do tar xzf $f -C $T/npm --strip-components=2 package/dist; done
  touch $T/npm/.done
fi
# assets: the shipped files, the scripts, and each key's database, built from src/main/db/<key>.sql
rm -rf $T/assets && mkdir -p $T/assets && cp -r src/main/assets/. $T/assets/
mkdir -p $T/assets/resources/assets/js && cp $T/npm/jquery.min.js $T/npm/jquery.mark.min.js $T/assets/resources/assets/js/
for sql in src/main/db/*.sql; do
  [ -f "$sql" ] || continue
  key=$(basename "$sql" .sql)
  mkdir -p $T/assets/$key/databases
  rm -f $T/assets/$key/databases/$key.db
  sqlite3 $T/assets/$key/databases/$key.db < "$sql"
done
# R and the resource package
RES=""; PKGS=""
for d in $T/aar/*/; do
  [ -d "$d/res" ] && RES="$RES -S $d/res"
  PKGS="$PKGS:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml | head -1)"
done
rm -rf $T/generated-sources/r && mkdir -p $T/generated-sources/r
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $RES \
  -A $T/assets -I /usr/share/android-framework-res/framework-res.apk \
  -J $T/generated-sources/r -F $T/app.ap_ --extra-packages "${PKGS#:}"
# what Robolectric reads
mkdir -p $T/test-config/com/android/tools
cat > $T/test-config/com/android/tools/test_config.properties <<P
android_resource_apk=$PWD/$T/app.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/$T/assets
android_custom_package=com.belbeza.lucid.mobile.app
P
