#!/usr/bin/env bash
# Runs in generate-sources (pom.xml): makes the source tree that the build compiles, unpacks the
# AARs that Maven copied into target/aars and target/test-aars, and has Debian's aapt make the
# resources apk and the R classes. Robolectric finds the apk through test_config.properties.
set -euo pipefail
shopt -s globstar nullglob
target=$1
framework=/usr/share/android-framework-res/framework-res.apk

# 1. src/main/java less the files that README.md lists under "Left out of the build".
rm -rf "$target/build-src"
cp -r src/main/java "$target/build-src"
sed -n '/^## Left out of the build/,/^## [^L]/p' README.md | sed -n 's/^- `\([^`]*\)`.*/\1/p' |
  while read -r pattern; do
    (cd "$target/build-src" && rm -rf $pattern)
  done

# 2. Each AAR unpacked in its folder, with what aapt1 can't read rewritten: aapt2's <id name=…/>
#    shorthand, android:lStar (API 31, the framework here is API 29), a format given again to an
#    android: attribute, a dimen with no unit (a float), and an @id/ used in a layout before its @+id/.
unpack() {
  for aar in "$1"/*/*.aar; do
    dir=$(dirname "$aar")
    [ -e "$dir/.unpacked" ] && continue
    unzip -q -o "$aar" -d "$dir"
    for values in "$dir"/res/values*/*.xml; do
      sed -i -e 's/<id name=/<item type="id" name=/g' \
             -e 's|<attr name="android:lStar"/>|<attr name="android_lStar" format="float"/>|g' \
             -e 's|<attr format="[a-z|]*" name="android:|<attr name="android:|g' \
             -e 's|<dimen name="\([^"]*\)">\([0-9.]*\)</dimen>|<item type="dimen" format="float" name="\1">\2</item>|g' "$values"
    done
    for layout in "$dir"/res/layout*/*.xml; do
      sed -i 's|"@id/|"@+id/|g' "$layout"
    done
    touch "$dir/.unpacked"
  done
}
unpack "$target/aars"
mkdir -p "$target/test-aars" "$target/classes" "$target/test-classes"
unpack "$target/test-aars"
for dir in "$target"/aars/*/; do
  for jar in "$dir"classes.jar "$dir"libs/*.jar; do unzip -q -o "$jar" -d "$target/classes"; done
done
for dir in "$target"/test-aars/*/; do
  [ -d "$target/aars/$(basename "$dir")" ] && continue
  for jar in "$dir"classes.jar "$dir"libs/*.jar; do unzip -q -o "$jar" -d "$target/test-classes"; done
done

# 3. One aapt call. R is written for the app, for each AAR whose code reads its R (non-empty
#    R.txt) and for the project's own library packages that read R.
res_args=(-S src/main/res)
[ -d src/main/assets ] && res_args+=(-A src/main/assets)
packages=$(sed '/^#/d' src/build/r-packages.txt | paste -sd: -)
for dir in "$target"/aars/*/; do
  [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
  if [ -s "$dir/R.txt" ]; then
    packages="$packages:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)"
  fi
done
rm -rf "$target/generated-sources/r"
mkdir -p "$target/generated-sources/r"
aapt package -f -m --auto-add-overlay --non-constant-id \
  -M src/main/AndroidManifest.xml -I "$framework" "${res_args[@]}" \
  --extra-packages "${packages#:}" -J "$target/generated-sources/r" -F "$target/resources.ap_"

mkdir -p "$target/test-classes/com/android/tools"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$(cd "$target" && pwd)/resources.ap_
android_merged_manifest=$(pwd)/src/main/AndroidManifest.xml
android_custom_package=com.sollario.feedapp
PROPS
