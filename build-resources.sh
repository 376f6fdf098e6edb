#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aar (classes to target/classes, Robolectric's
# androidx test AARs to target/test-classes) and links the resources with Debian's aapt:
# R.java to target/generated-sources/r, the resource apk to target/resources.ap_.
set -e
cd "$(dirname "$0")"
t=target
res=()
pkgs=()
for aar in $t/aar/*.aar; do
  d=${aar%.aar}
  case "$d" in */androidx.*) out=$t/test-classes ;; *) out=$t/classes ;; esac
  if [ ! -d "$d" ]; then
    unzip -qo "$aar" -d "$d"
    mkdir -p $out
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      [ -f "$j" ] && { unzip -qqo "$j" -x 'META-INF/*' -d $out || [ $? = 11 ]; }
    done
  fi
  [ $out = $t/classes ] || continue
  [ -d "$d/res" ] && res+=(-S "$d/res")
  [ -s "$d/R.txt" ] && pkgs+=($(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml"))
done
rm -rf $t/r-new && mkdir -p $t/r-new
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk -J $t/r-new \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -F $t/resources.ap_
# Only R files whose content changed are rewritten, so an unchanged build compiles nothing again.
(cd $t/r-new && find . -name R.java) | while read -r f; do
  cmp -s $t/r-new/$f $t/generated-sources/r/$f && continue
  mkdir -p "$(dirname $t/generated-sources/r/$f)" && cp $t/r-new/$f $t/generated-sources/r/$f
done
