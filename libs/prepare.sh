#!/usr/bin/env bash
# Puts the unpacked Android libraries on the class path (target/classes) and compiles the app's
# and the libraries' resources with Debian's aapt into R classes and a resource APK.
# Called by this module's build with: prepare.sh <module dir> <app dir>
set -euo pipefail
here=$1; app=$2; t=$here/target
rm -rf "$t/generated-sources/r"; mkdir -p "$t/generated-sources/r"
# The libraries are unpacked once, again only when a dependency changed.
if [ ! -f "$t/libres/.done" ] || [ -n "$(find "$t/deps" -newer "$t/libres/.done" -print -quit)" ]; then
rm -rf "$t/aars" "$t/libres"; mkdir -p "$t/classes" "$t/aars" "$t/libres"
for a in "$t"/deps/*.aar; do
  name=$(basename "$a" .aar); d=$t/aars/$name/
  unzip -qo "$a" -d "$d"
  for j in "$d"classes.jar "$d"libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d "$t/classes" -x 'META-INF/*' 2>/dev/null || true; done
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$pkg" ] && echo "$pkg" >> "$t/libres/packages.txt"
  if [ -d "$d/res" ] && [ -n "$(ls "$d/res")" ]; then
    cp -r "$d/res" "$t/libres/$name"
    # aapt of Android 10 does not know the later syntax of aapt2
    find "$t/libres/$name" -maxdepth 1 -type d -regex '.*-v\(3[1-9]\|[4-9][0-9]\)\(-.*\)?' -exec rm -rf {} +
    find "$t/libres/$name" -name '*.xml' -exec perl -0pi -e '
      s/<id name="([^"]*)"\s*\/>/<item type="id" name="$1"\/>/g;
      s/<macro\b[^>]*\/>//g; s/<macro\b.*?<\/macro>//gs;
      s/\s+android:lStar="[^"]*"//g; s/<attr name="android:lStar"\s*\/>//g;
      s/(<attr name="android:[^"]*") format="[^"]*"/$1/g; s/<attr format="[^"]*" (name="android:[^"]*")/<attr $1/g;
      s/"\@id\//"\@+id\//g if $ARGV =~ m{/layout[^/]*/};' {} +
  fi
done
for j in "$t"/deps/*.jar; do unzip -qo "$j" -d "$t/classes" -x 'META-INF/*' 2>/dev/null || true; done
touch "$t/libres/.done"
fi
resdirs=(); for d in "$t"/libres/*/; do resdirs+=(-S "${d%/}"); done
# aapt of Android 10 has no navigation type: the graphs go in as xml resources and R.navigation
# is written beside R.xml with the same ids.
rm -rf "$t/appres"; cp -r "$app/src/main/res" "$t/appres"
navs=()
if [ -d "$t/appres/navigation" ]; then
  mkdir -p "$t/appres/xml"
  for f in "$t"/appres/navigation/*.xml; do navs+=("$(basename "$f" .xml)"); mv "$f" "$t/appres/xml/"; done
  rmdir "$t/appres/navigation"
fi
extra=$(sort -u "$t/libres/packages.txt" | paste -sd:)
aapt package -f -m -J "$t/generated-sources/r" -M "$app/src/main/AndroidManifest.xml" \
  -S "$t/appres" "${resdirs[@]}" --auto-add-overlay --extra-packages "$extra" \
  -A "$app/src/main/assets" -I /usr/share/android-framework-res/framework-res.apk -F "$t/resources.apk"
# android:lStar (API 31) was dropped above; its readers get the index of the library's own lStar.
find "$t/generated-sources/r" -name R.java -exec perl -pi -e \
  's/^(\s*public static final int ColorStateListItem_)lStar = (\d+);/$&\n$1android_lStar = $2;/' {} +
r=$t/generated-sources/r/ph/raltafen/raltaFen/R.java
if [ ${#navs[@]} -gt 0 ]; then
  python3 - "$r" "${navs[@]}" <<'PY'
import re, sys
path, names = sys.argv[1], sys.argv[2:]
src = open(path).read()
xml = src[src.index('public static final class xml {'):]
ids = {n: re.search(r'public static final int %s=(0x[0-9a-f]+);' % n, xml).group(1) for n in names}
body = ''.join('        public static final int %s=%s;\n' % (n, ids[n]) for n in names)
src = src.replace('public static final class xml {', 'public static final class navigation {\n' + body + '    }\n    public static final class xml {', 1)
open(path, 'w').write(src)
PY
fi
mkdir -p "$t/classes/com/android/tools"
cat > "$t/classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$t/resources.apk
android_merged_manifest=$app/src/main/AndroidManifest.xml
android_merged_assets=$app/src/main/assets
android_custom_package=ph.raltafen.raltaFen
PROPS
