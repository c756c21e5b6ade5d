#!/bin/bash
# Called by Maven (antrun, generate-sources): puts the jars of every AAR that copy-dependencies
# left in target/aar/main (target/aar/test) into target/classes (target/test-classes), then makes
# R.java for the app and every library package, and the resource APK that Robolectric reads.
# Arguments: the build directory, framework-res.apk.
set -e
target=$1
framework=$2
for kind in main test; do
  out=$target/classes
  [ $kind = test ] && out=$target/test-classes
  mkdir -p $out
  for aar in $target/aar/$kind/*.aar; do
    d=$target/aar/unpacked/$(basename $aar .aar)
    mkdir -p $d
    unzip -qo $aar -d $d
    for jar in $d/classes.jar $d/libs/*.jar; do
      if [ -f $jar ]; then unzip -qo $jar -d $out -x 'META-INF/*'; fi
    done
  done
done
res=''
pkgs=''
for d in $target/aar/unpacked/*; do
  [ -d $d/res ] && res="$res -S $d/res"
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml | head -1)
  [ -n "$p" ] && pkgs="$pkgs:$p"
done
mkdir -p $target/generated-sources/r
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I $framework \
  -S src/main/res $res --extra-packages ${pkgs#:} \
  -J $target/generated-sources/r -F $target/resources.ap_
