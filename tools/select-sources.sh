#!/usr/bin/env bash
# Copies src/main/java into target/generated-sources/app, less the files that tools/build-excludes.txt names
# (one path or glob under src/main/java a line, '#' starts the reason), so that kotlinc, kapt and javac
# compile the same set while some first-commit files don't compile yet.
# usage: select-sources.sh <basedir> <targetdir>
set -euo pipefail
BASE=$1; T=$2; OUT=$T/generated-sources/app
rm -rf "$OUT"; mkdir -p "$OUT"
cp -r "$BASE/src/main/java/." "$OUT/"
n=0
while IFS= read -r line; do
  pat=${line%%#*}; pat=$(echo "$pat" | xargs)
  [ -z "$pat" ] && continue
  for f in $(cd "$OUT" && compgen -G "$pat" || true); do rm -rf "$OUT/$f"; n=$((n+1)); done
done < "$BASE/tools/build-excludes.txt"
echo "select-sources: $(find "$OUT" -name '*.java' -o -name '*.kt' | wc -l) files in, $n paths excluded"
