#!/usr/bin/env bash
# Puts the AARs' classes on the class path and makes R.java and the resources apk with Debian's aapt.
set -euo pipefail
t=target
mkdir -p $t/classes $t/aar $t/generated-sources/r
res=(-S src/main/res)
pkgs=(com.oe.platform.android com.scwang.smartrefresh.layout com.yalantis.ucrop com.wang.avi com.just.agentweb)
for aar in $t/aars/*.aar; do
  n=$(basename "$aar" .aar)
  d=$t/aar/$n
  if [ ! -d "$d" ]; then
    mkdir -p "$d" && unzip -q -o "$aar" -d "$d"
  fi
  [ -f "$d/classes.jar" ] && unzip -q -o "$d/classes.jar" -d $t/classes -x 'META-INF/*' 2>/dev/null || true
  [ -d "$d/res" ] && res+=(-S "$d/res")
  pkgs+=($(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1))
done
mkdir -p $t/test-classes
for aar in $t/test-aars/*.aar; do
  [ -f "$t/aars/$(basename "$aar")" ] && continue
  unzip -p "$aar" classes.jar > $t/test.jar && unzip -q -o $t/test.jar -d $t/test-classes -x 'META-INF/*'
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml "${res[@]}" -A src/main/assets \
  -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$extra" -J $t/generated-sources/r -F $t/resources.apk
