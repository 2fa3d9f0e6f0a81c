#!/usr/bin/env bash
# The Android steps of the Maven build (called by exec-maven-plugin with the build directory):
#  1. the classes of every AAR (copied to target/aar-files, unpacked to target/aars) go to target/classes, where javac, kotlinc and the tests find them;
#  2. their res/ is copied and rewritten for aapt 1;
#  3. aapt packages src/main/res with them into target/resources.ap_ and writes the R classes;
#  4. Robolectric's test_config.properties names that apk, the manifest and the assets;
#  5. the C stand-ins in stubs/ become target/native/lib*.so for java.library.path.
set -euo pipefail
base=$(cd "$(dirname "$0")/.." && pwd)
out=$1
aars=$out/aars
fw=/usr/share/android-framework-res/framework-res.apk
command -v aapt >/dev/null && [ -f "$fw" ] || { echo "aapt and android-framework-res are needed: apt-get install -y aapt android-framework-res" >&2; exit 1; }

# 1. classes
stamp=$out/aars.stamp
if [ ! -f "$stamp" ] || [ -n "$(find "$out/aar-files" -newer "$stamp" -print -quit)" ]; then
  rm -rf "$aars"; mkdir -p "$aars"
  for a in "$out"/aar-files/*.aar; do
    unzip -qo "$a" -d "$aars/$(basename "$a" .aar)"
  done
  mkdir -p "$out/classes"
  for d in "$aars"/*/; do
    for j in "$d"classes.jar "$d"libs/*.jar; do
      if [ -f "$j" ]; then unzip -qo "$j" -d "$out/classes"; fi
    done
  done
  rm -rf "$out/classes/META-INF/versions" "$out/classes/module-info.class"

  # 2. res, rewritten on the copies
  rm -rf "$out/aar-res"; mkdir -p "$out/aar-res"
  for d in "$aars"/*/; do
    n=$(basename "$d")
    [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] || continue
    cp -r "$d/res" "$out/aar-res/$n"
  done
  r=$out/aar-res
  rm -rf "$r"/material-*/color-v31 "$r"/material-*/values-v31
  # aapt2-only <id name="x"/>
  find "$r" -path '*/values*' -name '*.xml' -print0 | xargs -0 perl -0pi -e 's{<id name="([^"]+)"\s*/>}{<item type="id" name="$1"/>}g'
  # material's <macro>s: each @macro/ reference takes the macro's value
  perl -0ne 'while (/<macro name="([^"]+)">([^<]*)<\/macro>/g) { print "$1\t$2\n" }' "$r"/material-*/values/values.xml > "$out/macros.tsv"
  find "$r"/material-* -name '*.xml' -print0 | xargs -0 perl -0pi -e '
      BEGIN { local $/ = "\n"; open my $f, "<", "'"$out"'/macros.tsv"; while (<$f>) { chomp; my ($k, $v) = split /\t/; $m{$k} = $v } }
      s{\s*<macro name="[^"]+">[^<]*</macro>}{}g;
      1 while s{\@macro/([\w.]+)}{$m{$1}}g;'
  # constraintlayout's android:translationX/Y/Z declared with a format
  find "$r" -path '*/values*' -name '*.xml' -print0 | xargs -0 perl -pi -e 's{<attr format="[^"]*" (name="android:translation[XYZ]")}{<attr $1}g'
  # material's percentage dimen becomes a fraction, and so do the references to it
  find "$r" -name '*.xml' -print0 | xargs -0 perl -pi -e 's{<dimen name="m3_fab_corner_size">(\d+%)</dimen>}{<item name="m3_fab_corner_size" type="fraction">$1</item>}g; s{\@dimen/m3_fab_corner_size}{\@fraction/m3_fab_corner_size}g'
  # android:lStar (API 31) is not in the API 29 framework
  find "$r" -name '*.xml' -print0 | xargs -0 perl -0pi -e 's{\s*<attr name="android:lStar"\s*/>}{}g; s{\s*<item name="android:lStar">[^<]*</item>}{}g; s{\s+android:lStar="[^"]*"}{}g'
  touch "$stamp"
fi
# ids used as @id/ before any @+id (src/main/res each build: public.xml pins ids of its layouts)
mkdir -p "$out/ids-res/values"
{ echo '<resources>'
  grep -rhoE '@\+?id/[A-Za-z0-9_]+' "$out/aar-res" "$base/src/main/res" 2>/dev/null | sed -E 's/@\+?id\///' | sort -u | sed 's/.*/  <item type="id" name="&"\/>/'
  echo '</resources>'; } > "$out/ids-res/values/ids.xml"

# 3. aapt
pkgs=com.talletia.extres:com.talletia.storagecleanup.resources:com.talletia.sdk.cleanup
res_args=(-S "$base/src/main/res")
for d in "$out"/aar-res/*/; do
  res_args+=(-S "$d")
done
res_args+=(-S "$out/ids-res")
for d in "$aars"/*/; do
  [ -f "$d/AndroidManifest.xml" ] || continue
  p=$(sed -nE 's/.*package="([^"]+)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)
  if [ -n "$p" ]; then pkgs=$pkgs:$p; fi
done
rm -rf "$out/generated-sources/r"; mkdir -p "$out/generated-sources/r"
assets=()
[ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
aapt package -f -m --auto-add-overlay --no-version-vectors -M "$base/src/main/AndroidManifest.xml" "${res_args[@]}" "${assets[@]}" \
  -I "$fw" -J "$out/generated-sources/r" -F "$out/resources.ap_" --extra-packages "$pkgs"
# core's colour-list inflater reads android:lStar, taken out above: point it at core's own lStar
grep -rl 'ColorStateListItem_lStar' "$out/generated-sources/r" | xargs perl -pi -e \
  's/^(\s*)public static final int ColorStateListItem_lStar = (\d+);/$&\n$1public static final int ColorStateListItem_android_lStar = $2;/'

# 4. Robolectric's view of the app
mkdir -p "$out/test-classes/com/android/tools"
cat > "$out/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_merged_assets=$base/src/main/assets
android_resource_apk=$out/resources.ap_
android_custom_package=com.talletia.storagecleanup
PROPS

# 5. native stand-ins
mkdir -p "$out/native"
while IFS= read -r -d '' dir; do
  lib=$(basename "$dir")
  jh=$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")
  gcc -shared -fPIC -O2 -I"$jh/include" -I"$jh/include/linux" -o "$out/native/lib$lib.so" "$dir"/*.c
done < <(find "$base/stubs" -name '*.c' -printf '%h\0' 2>/dev/null | sort -zu)
