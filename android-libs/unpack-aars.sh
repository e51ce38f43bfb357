#!/usr/bin/env bash
# Unpacks each AAR copied to target/aar: its classes (and bundled jars) into target/classes, the
# rest (res, manifest) into target/aar-unpacked/<name> for the app's aapt step. It also writes
# target/aar-unpacked/packages.txt: the packages whose classes read their own R class.
set -euo pipefail
cd "$(dirname "$0")/target"
rm -rf aar-unpacked && mkdir -p aar-unpacked classes
: > aar-unpacked/packages.txt
for aar in aar/*.aar; do
  dir="aar-unpacked/$(basename "$aar" .aar)"
  unzip -qo "$aar" -d "$dir"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -d classes
  done
  pkg=$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
  if [ -f "$dir/classes.jar" ] && unzip -p "$dir/classes.jar" | grep -ac "${pkg//./\/}/R\\$" >/dev/null; then
    echo "$pkg" >> aar-unpacked/packages.txt
  fi
done
