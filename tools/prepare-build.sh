#!/usr/bin/env bash
# Build step run by Maven (generate-sources): copies the files that in-build.txt names,
# puts the unpacked AARs' classes on the class path, and runs aapt for R and the resource apk.
set -euo pipefail
root="$(pwd)"
target="$root/target"
selected="$target/generated-sources/selected"
rgen="$target/generated-sources/r"
framework=/usr/share/android-framework-res/framework-res.apk

# 1. Sources named by in-build.txt (glob patterns under src/main/java; '#' starts a comment).
python3 - "$root" "$selected" <<'PY'
import pathlib, shutil, sys
root, out = pathlib.Path(sys.argv[1]), pathlib.Path(sys.argv[2])
src = root / "src/main/java"
want = set()
for line in (root / "in-build.txt").read_text().splitlines():
    pat = line.split("#", 1)[0].strip()
    if not pat:
        continue
    neg = pat.startswith("!")
    pat = pat[1:] if neg else pat
    hits = {p.relative_to(src) for p in src.glob(pat) if p.is_file()}
    if not hits and not neg:
        sys.exit(f"in-build.txt: no file matches {pat}")
    want = want - hits if neg else want | hits
have = {p.relative_to(out) for p in out.rglob("*") if p.is_file()} if out.exists() else set()
for rel in have - want:
    (out / rel).unlink()
for rel in want:
    dst = out / rel
    s = src / rel
    if not dst.exists() or dst.stat().st_mtime < s.stat().st_mtime or dst.read_bytes() != s.read_bytes():
        dst.parent.mkdir(parents=True, exist_ok=True)
        shutil.copy2(s, dst)
print(f"in-build.txt: {len(want)} files")
PY

# 2. AARs: unpacked one folder each; their classes go onto the class path (the output folder).
mkdir -p "$target/classes" "$target/test-classes" "$target/aars"
for f in "$target"/aar-files/*.aar; do
  name="$(basename "$f" .aar)"
  [ -d "$target/aars/$name" ] || unzip -qo "$f" -d "$target/aars/$name"
done
for aar in "$target"/aars/*/; do
  name="$(basename "$aar")"
  stamp="$target/aars/.classes-$name"
  [ -f "$stamp" ] && continue
  dest="$target/classes"
  case "$name" in monitor) dest="$target/test-classes";; esac
  for jar in "$aar"classes.jar "$aar"libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -x 'META-INF/MANIFEST.MF' 'module-info.class' -d "$dest"
  done
  touch "$stamp"
done

# 3. Resources: the app's and each library's, filtered for the API 29 framework aapt links against.
if [ ! -f "$framework" ]; then echo "aapt's framework-res.apk is missing: apt-get install aapt android-framework-res" >&2; exit 1; fi
apk="$target/resources.ap_"
if [ ! -f "$apk" ] || [ -n "$(find src/main/res src/main/AndroidManifest.xml src/main/assets -newer "$apk" 2>/dev/null | head -1)" ]; then
  libres="$target/lib-res"
  rm -rf "$libres" "$rgen"; mkdir -p "$libres" "$rgen"
  args=(); pkgs=()
  for aar in "$target"/aars/*/; do
    name="$(basename "$aar")"
    pkg="$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" 2>/dev/null | head -1)"
    [ -n "$pkg" ] && pkgs+=("$pkg")
    [ -d "$aar/res" ] || continue
    cp -r "$aar/res" "$libres/$name"
    find "$libres/$name" -maxdepth 1 -type d -regextype posix-extended -regex '.*-v(3[0-9]|[4-9][0-9])(-.*)?$' -exec rm -rf {} +
    args+=(-S "$libres/$name")
  done
  python3 tools/filter-res.py "$libres"
  extra="$(printf '%s\n' "${pkgs[@]}" | sort -u | grep -vx 'com.dratanex.iot.connect' | paste -sd: -)"
  assets=(); [ -d src/main/assets ] && assets=(-A src/main/assets)
  aapt package -f -m --auto-add-overlay --no-version-vectors -J "$rgen" -M src/main/AndroidManifest.xml \
    -S src/main/res "${args[@]}" "${assets[@]}" --extra-packages "$extra" -I "$framework" -F "$apk"
  # android:lStar (API 31) is not in aapt's framework: libraries that read the styleable index
  # X_android_lStar get the index of their own lStar attribute, which the same styleable holds.
  grep -rl 'int ColorStateListItem_lStar =' "$rgen" | xargs -r sed -i \
    's/^\(\s*\)public static final int ColorStateListItem_lStar = \([0-9]*\);/&\n\1public static final int ColorStateListItem_android_lStar = \2;/'
fi

# 4. What Robolectric reads to find the app's resources.
mkdir -p "$target/test-classes/com/android/tools"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$apk
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_merged_assets=$root/src/main/assets
android_custom_package=com.dratanex.iot.connect
PROPS
