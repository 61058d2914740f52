#!/usr/bin/env bash
# Unpacks the AAR dependencies and runs aapt once; exec-maven-plugin runs it in
# generate-sources, after dependency:build-classpath wrote the AAR paths to
# TARGET/aars-main.txt (runtime scope) and TARGET/aars-test.txt (test scope).
#   usage: scripts/aars.sh TARGET RESOURCE_APK R_SOURCE_DIR   (from the project folder)
set -euo pipefail
target=$1 apk=$2 rdir=$3
work=$target/aars
framework=/usr/share/android-framework-res/framework-res.apk   # API 29 (Debian)
max_api=29

for tool in aapt unzip; do
  command -v "$tool" >/dev/null || { echo "aars.sh: $tool missing (apt-get install aapt android-framework-res unzip)" >&2; exit 1; }
done
[ -f "$framework" ] || { echo "aars.sh: $framework missing (apt-get install android-framework-res)" >&2; exit 1; }

paths() { tr ':' '\n' < "$1" | sed '/^$/d'; }
main=$(paths "$target/aars-main.txt")
test_only=$(paths "$target/aars-test.txt" | grep -vxF "$main" || true)

# aapt v1 refuses some newer library resource syntax: patch the unpacked copies
patch_res() {
  local res=$1 d api
  for d in "$res"/*-v[0-9]*; do
    api=${d##*-v}
    [[ -d $d && $api =~ ^[0-9]+$ ]] && (( api > max_api )) && rm -rf "$d"
  done
  find "$res" -path '*/values*' -name '*.xml' -exec sed -i -E \
    -e 's#<id name="([^"]*)" */>#<item type="id" name="\1"/>#g' \
    -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' \
    -e 's#<attr name="(android:[^"]*)" format="[^"]*"#<attr name="\1"#g' \
    -e 's#<dimen name="([^"]*)">([0-9.]+%)</dimen>#<item type="dimen" format="fraction" name="\1">\2</item>#g' \
    {} +
  find "$res" -name '*.xml' -not -path '*/values*' -exec sed -i 's#"@id/#"@+id/#g' {} +
}

# unpack each AAR once per AAR list; its classes.jar and libs/*.jar go into CLASSES
stamp=$work/.lists
if ! cat "$target"/aars-*.txt | cmp -s - "$stamp"; then
  rm -rf "$work"; mkdir -p "$work" "$target/classes" "$target/test-classes"
  unpack() {  # AAR CLASSES
    local dir jar
    dir=$work/$(basename "$1" .aar)
    unzip -qo "$1" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -f "$jar" ] && unzip -qo "$jar" -d "$2"
    done
    [ -d "$dir/res" ] && patch_res "$dir/res"
    return 0
  }
  for aar in $main; do unpack "$aar" "$target/classes"; done
  for aar in $test_only; do unpack "$aar" "$target/test-classes"; done
  cat "$target"/aars-*.txt > "$stamp"
fi

# one aapt run: the app's res first (the first -S wins), then each library's in
# class-path order; R.java for the app and every library package with resources
args=(-S src/main/res) packages=()
for aar in $main; do
  dir=$work/$(basename "$aar" .aar)
  [ -d "$dir/res" ] && args+=(-S "$dir/res")
  if [ -s "$dir/R.txt" ]; then
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n1)")
  fi
done
[ -d src/main/assets ] && args+=(-A src/main/assets)
rm -rf "$rdir"; mkdir -p "$rdir"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${args[@]}" \
  -I "$framework" -J "$rdir" -F "$apk" \
  --extra-packages "$(IFS=:; echo "${packages[*]}")"
