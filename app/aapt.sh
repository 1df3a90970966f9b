#!/bin/bash
# Links src/main/res and assets with the AARs' resources into target/resources.ap_, writes R for the app's
# packages and for every AAR package, and tells Robolectric where the linked resources are.
set -e
cd "$(dirname "$0")"
src=$(readlink -f ../src/main)
res=()
pkgs=tech.belnevex.core:com.misarel.safekb
for d in ../libs/target/aar/*/; do
  [ ! -d $d/res ] || res+=(-S $d/res)
  pkgs=$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml | head -1)
done
pkgs=${pkgs/com.yanzhenjie.permission/tech.belnevex.core.permission}
mkdir -p target/generated-sources/r target/test-classes/com/android/tools
aapt package -f -m --auto-add-overlay -M $src/AndroidManifest.xml -S $src/res "${res[@]}" -A $src/assets \
  -I /usr/share/android-framework-res/framework-res.apk -J target/generated-sources/r \
  -F target/resources.ap_ --extra-packages $pkgs
cat > target/test-classes/com/android/tools/test_config.properties <<PROPS
android_resource_apk=$PWD/target/resources.ap_
android_merged_manifest=$src/AndroidManifest.xml
android_custom_package=com.lorrarix.zlife.mnt
PROPS
