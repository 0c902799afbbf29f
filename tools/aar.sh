#!/bin/sh
# Unpacks each AAR that maven-dependency-plugin copied to target/aar: its classes go on the class
# path (androidx.test's monitor on the test class path only), its resources to aapt, which makes R
# for this app and every library package, and target/resources.ap_ for Robolectric.
set -e
cd target
rm -rf aar-x generated-sources/r
mkdir -p aar-x classes test-classes generated-sources/r
res=""
pkgs=""
for aar in aar/*.aar; do
  name=$(basename "$aar" .aar)
  dir=aar-x/$name
  mkdir -p "$dir"
  (cd "$dir" && jar xf "../../$aar")
  dest=classes
  [ "$name" = androidx.test.monitor ] && dest=test-classes
  for j in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$j" ] && (cd "$dest" && jar xf "../$j")
  done
  [ -d "$dir/res" ] && res="$res -S $dir/res"
  pkgs="$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)"
done
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml -S ../src/main/res $res \
  -A ../src/main/assets -I /usr/share/android-framework-res/framework-res.apk \
  -J generated-sources/r -F resources.ap_ --extra-packages "${pkgs#:}"
