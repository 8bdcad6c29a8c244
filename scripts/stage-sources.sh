#!/bin/bash
# Copies src/main/java into <out>, less the files and folders that not-compiling.txt names
# (paths under src/main/java; '#' starts a comment). The build compiles <out>.
set -euo pipefail
BASE=$1; OUT=$2
rm -rf "$OUT"; mkdir -p "$OUT"
cp -r "$BASE/src/main/java/." "$OUT/"
sed -e 's/#.*//' -e 's/[[:space:]]*$//' "$BASE/not-compiling.txt" | while IFS= read -r p; do
  if [ -n "$p" ]; then rm -rf "$OUT/$p"; fi
done
find "$OUT" -type d -empty -delete
