#!/bin/bash
# The start's dependency closure: which pending files the Application and the splash pull in, and how many errors
# those files have in a javac over the whole tree (main + pending + stubs + generated R).
# usage, from the project root, after `mvn -q -B compile -Dbuild.dir=BUILD`: tools/start-closure.sh BUILD [OUTDIR]
# Writes OUTDIR/closure.txt (the pending files reached) and OUTDIR/errors.log (the whole-tree errors); prints the
# 30 files of the closure with the most errors, and the totals.
set -u
B=${1:?build dir}; OUT=${2:-$B/closure}; mkdir -p "$OUT"
P=001_unnamed/src/pending/java
LOMBOK=$(find ~/.m2 -name 'lombok-1.18.34.jar' | head -1)
mvn -q -B -o dependency:build-classpath -Dbuild.dir="$B" -Dmdep.outputFile="$OUT/cp" >/dev/null 2>&1
CP="$B/classes:$(cat "$OUT/cp")"
GEN=$(find "$B/generated-sources" -maxdepth 1 -mindepth 1 -type d | tr '\n' ':')
KNOT="$P/com/veldefen/ui/AbstractBaseApplication.java $P/com/veldefen/ui/BaseApplication.java
  $P/com/veldefen/ui/VeldeFenApplication.java $P/com/veldefen/ui/BaseActivity.java $P/com/veldefen/ui/LoginActivity.java
  $P/com/veldefen/whitelabel/WhiteLabelApplication.java $P/unnamed/AppNavigation.java $P/unnamed/SplashController.java
  $P/unnamed/AppConfigLoader.java $P/unnamed/ThemeManager.java $P/com/veldefen/ui/splash/SplashScreenActivity.java"
javac -verbose -nowarn -J-Xmx3g -Xmaxerrs 100000 -implicit:none -processorpath "$LOMBOK" -d "$OUT/knot" -cp "$CP" \
  -sourcepath "$P:001_unnamed/src/main/java:002_map/src/main/java:002_map/src/pending/java:stubs/java:$GEN" $KNOT 2>&1 \
  | grep -oE '(loading|SimpleFileObject\[)[^]]*src/pending/java/[^]]*\.java' | sed -E 's/^(loading |SimpleFileObject\[)//; s|^.*/(0[0-9]+_)|\1|' \
  | sort -u > "$OUT/closure.txt"
find 001_unnamed/src 002_map/src stubs -name '*.java' > "$OUT/srcs"; find "$B/generated-sources" -name '*.java' >> "$OUT/srcs"
javac -nowarn -J-Xmx3g -XDshould-stop.ifError=FLOW -Xmaxerrs 1000000 -processorpath "$LOMBOK" -d "$OUT/all" -cp "$CP" \
  @"$OUT/srcs" > "$OUT/errors.log" 2>&1
grep 'error:' "$OUT/errors.log" | sed 's/:[0-9]*: error.*//' | sort | uniq -c | sort -rn \
  | awk 'NR==FNR{s[$1]=1;next} ($2 in s){n++; e+=$1; print} END{print n+0" of the closure'"'"'s files have errors ("e+0" errors)"}' "$OUT/closure.txt" - \
  | sed -n '1,30p;$p'
echo "closure: $(wc -l < "$OUT/closure.txt") pending files"
rm -rf "$OUT/knot" "$OUT/all"
