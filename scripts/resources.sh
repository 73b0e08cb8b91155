#!/usr/bin/env bash
# Build step (generate-sources): unpacks the AAR dependencies that Maven resolved, puts their classes on the
# class path (target/classes), compiles the app's and the AARs' resources with Debian's aapt into R classes
# and a resource apk, and tells Robolectric where they are.
set -euo pipefail
top=$(cd "$(dirname "$0")/.." && pwd)
out=${1:-$top/target}
mkdir -p "$out/aar" "$out/classes" "$out/test-classes/com/android/tools" "$out/generated-sources/aapt" "$out/aapt"
fw=/usr/share/android-framework-res/framework-res.apk

unpack() { # $1 list file, $2 class output
  local list=$1 dest=$2
  [ -s "$list" ] || return 0
  tr ':' '\n' < "$list" | while read -r aar || [ -n "$aar" ]; do
    [ -n "$aar" ] || continue
    name=$(basename "$aar" .aar)
    dir=$out/aar/$name
    if [ ! -f "$dir/.done" ]; then
      rm -rf "$dir"; mkdir -p "$dir"
      unzip -q -o "$aar" -d "$dir"
      if [ -d "$dir/res" ]; then
        find "$dir/res" -name '*.xml' -path '*/values*' -exec sed -i -E \
          -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' {} +
        find "$dir/res" -name '*.xml' -path '*/values*' -exec perl -0pi -e \
          's{(<declare-styleable\b.*?</declare-styleable>)}{my $s=$1; $s=~s/(<attr name="android:[^"]*")\s+format="[^"]*"/$1/g; $s=~s/<attr format="[^"]*"\s+(name="android:)/<attr $1/g; $s}gse' {} +
        find "$dir/res" -name '*.xml' ! -path '*/values*' -exec sed -i -e 's#"@id/#"@+id/#g' {} +
      fi
      touch "$dir/.done"
    fi
    for j in "$dir/classes.jar" "$dir"/libs/*.jar; do
      [ -f "$j" ] && unzip -qq -o "$j" -d "$dest" 2>/dev/null || true; rm -f "$dest/META-INF/MANIFEST.MF"
    done
  done
}
unpack "$out/aar-main.txt" "$out/classes"
# test-only AARs: those in the test list that are not in the main list
if [ -s "$out/aar-test.txt" ]; then
  tr ':' '\n' < "$out/aar-test.txt" | grep -vxF -f <(tr ':' '\n' < "$out/aar-main.txt") > "$out/aar-testonly.txt" || true
  tr '\n' ':' < "$out/aar-testonly.txt" > "$out/aar-testonly.lst"
  unpack "$out/aar-testonly.lst" "$out/test-classes"
fi
find "$out/classes" "$out/test-classes" -name module-info.class -delete

# resources: the app's first, then each AAR that has res
args=(-S "$top/src/main/res")
pkgs=()
while read -r aar || [ -n "$aar" ]; do
  [ -n "$aar" ] || continue
  dir=$out/aar/$(basename "$aar" .aar)
  # the old support library is here for its classes only (Glide 3 checks for them); its res clash with AndroidX's
  case "$(basename "$aar")" in support-*) continue ;; esac
  if [ -d "$dir/res" ] && [ -f "$dir/AndroidManifest.xml" ]; then
    args+=(-S "$dir/res")
    pkgs+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
  fi
done < <(tr ':' '\n' < "$out/aar-main.txt")
extra=$(IFS=:; echo "${pkgs[*]}")
assets=()
[ -d "$top/src/main/assets" ] && assets=(-A "$top/src/main/assets")
aapt package -f -m --auto-add-overlay --no-version-vectors -M "$top/src/main/AndroidManifest.xml" -I "$fw" \
  "${args[@]}" "${assets[@]}" ${extra:+--extra-packages "$extra"} \
  -J "$out/generated-sources/aapt" -F "$out/aapt/resources.ap_"

cat > "$out/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$top/src/main/AndroidManifest.xml
android_resource_apk=$out/aapt/resources.ap_
android_custom_package=com.zaltarix
PROPS
