#!/usr/bin/env bash
# Run by Maven (exec-maven-plugin, generate-sources). Turns the libraries' AARs into what a plain
# Java build can use, and links the app's resources with Debian's aapt:
#   1. jetifies the support-library artifacts (android.support -> androidx);
#   2. unzips every AAR, puts its classes (classes.jar and libs/*.jar) into target/classes;
#   3. rewrites the three res constructs aapt v1 rejects;
#   4. runs aapt: target/resources.ap_ and R for the app and for every library package.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
RAW=$T/aar-raw          # AARs as Maven copied them
SUP=$T/support-libs     # support-library artifacts, before jetifying
AAR=$T/aar              # unzipped AARs
GEN=$T/generated-sources/r
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p $AAR $T/classes $GEN

# 1. Jetifier (the real one, jetifier-processor, copied by Maven into target/jetifier).
for f in $SUP/*; do
  out=$RAW/$(basename "$f")
  [ -f "$out" ] && [ "$out" -nt "$f" ] && continue
  java -cp "$T/jetifier/*" scripts/Jetify.java "$f" "$out"
done

# 2 and 3. Unzip each AAR once; classes into target/classes; res made readable for aapt v1.
for f in $RAW/*.aar $RAW/*.jar; do
  [ -e "$f" ] || continue
  name=$(basename "$f"); name=${name%.*}
  dir=$AAR/$name
  if [ ! -f "$dir/.done" ]; then
    rm -rf "$dir"; mkdir -p "$dir"
    if [[ $f == *.jar ]]; then
      cp "$f" "$dir/classes.jar"
    else
      unzip -q -o "$f" -d "$dir"
      if [ -d "$dir/res" ]; then
        find "$dir/res" -path '*/values*/*.xml' -exec sed -i -E \
          -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
          -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' \
          -e 's#<attr name="(android:[^"]*)" format="[^"]*"#<attr name="\1"#g' {} +
        find "$dir/res" -path '*/layout*/*.xml' -exec sed -i -e 's#"@id/#"@+id/#g' {} +
      fi
    fi
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
      [ -f "$jar" ] || continue
      rc=0; (cd $T/classes && unzip -q -o "../../$jar" -x 'META-INF/*' 2>/dev/null) || rc=$?
      [ $rc -eq 0 ] || [ $rc -eq 1 ] || [ $rc -eq 11 ]   # 1: warnings, 11: nothing but META-INF
    done
    touch "$dir/.done"
  fi
done

# 4. aapt: the app's res first, then every library's res as an overlay.
args=(package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res)
extra=()
for dir in $AAR/*/; do
  [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ] && args+=(-S "$dir/res")
  if [ -s "$dir/R.txt" ] && [ -f "$dir/AndroidManifest.xml" ]; then
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    [ -n "$pkg" ] && [ "$pkg" != com.allator.pro ] && extra+=("$pkg")
  fi
done
[ -d src/main/assets ] && args+=(-A src/main/assets)
extras=$(printf '%s\n' "${extra[@]}" | sort -u | paste -sd: -)
aapt "${args[@]}" -I $FRAMEWORK -J $GEN -F $T/resources.ap_ --extra-packages "$extras"
# aapt also writes a Manifest class for the permissions the manifest declares: the app has its own.
rm -f $GEN/com/allator/pro/Manifest.java
