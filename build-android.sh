#!/usr/bin/env bash
# Run by Maven at generate-sources: puts the AARs' classes on the classpath, compiles all resources with
# Debian's aapt into target/resources.ap_ and R sources, and writes Robolectric's test_config.properties.
set -euo pipefail
cd "$(dirname "$0")"
T=target
FW=/usr/share/android-framework-res/framework-res.apk
mkdir -p $T/classes $T/aar-x $T/generated-sources/r

# 1. Unpack each AAR once: classes and libs into target/classes, resources rewritten for aapt v1.
for aar in $T/aar/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$T/aar-x/$name
  [ -f "$dir/.done" ] && continue
  rm -rf "$dir"; mkdir -p "$dir"
  unzip -q -o "$aar" -d "$dir"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    if [ -f "$jar" ]; then unzip -q -o "$jar" -d $T/classes -x 'META-INF/*'; fi
  done
  if [ -d "$dir/res" ]; then
    rm -rf "$dir"/res/*-v3[1-9] "$dir"/res/*-v3[1-9]-* 2>/dev/null || true
    find "$dir/res" -name '*.xml' -print0 | xargs -0 -r sed -i -E \
      -e 's#<id name="([^"]*)"( /|/)>#<item type="id" name="\1"/>#g' \
      -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' \
      -e 's#<attr name="(android:[^"]*)" format="[^"]*"#<attr name="\1"#g' \
      -e 's#<dimen name="([^"]*)">([0-9.]+%)</dimen>#<item type="dimen" format="fraction" name="\1">\2</item>#g'
    find "$dir/res" -path '*/layout*/*.xml' -print0 | xargs -0 -r sed -i -E 's#"@id/#"@+id/#g'
  fi
  touch "$dir/.done"
done

# 2. aapt over the app's res first, then each library's.
args=(); pkgs=(com.galtefen.basemoudle com.telvinia.imageeditlibrary)
for dir in $T/aar-x/*/; do
  [ -d "$dir/res" ] || continue
  args+=(-S "$dir/res")
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
done
assets=(); [ -d src/main/assets ] && assets=(-A src/main/assets)
gen=$T/generated-sources/r
rm -rf "$gen"; mkdir -p "$gen"
aapt package -f -m --auto-add-overlay --no-version-vectors --no-crunch -M "${ANDROID_MANIFEST:-src/main/AndroidManifest.xml}" \
  -S src/main/res "${args[@]}" "${assets[@]}" -I $FW -J "$gen" \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -F $T/resources.ap_

# 3. Library R classes as empty subclasses of the app's R (fields are found through the superclass).
app=$gen/com/elviza/R.java
sed -i -E 's/public static final class/public static class/' "$app"
inner=$(sed -n -E 's/^    public static class ([a-z_]+) \{/\1/p' "$app")
find "$gen" -name R.java ! -path "$app" | while read -r r; do
  pkg=$(sed -n 's/^package \(.*\);/\1/p' "$r")
  { echo "package $pkg;"; echo "public final class R {"
    for c in $inner; do echo "    public static class $c extends com.elviza.R.$c {}"; done
    echo "}"; } > "$r"
done

# 4. Robolectric reads these three keys from the test classpath.
mkdir -p $T/classes/com/android/tools
cat > $T/classes/com/android/tools/test_config.properties <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.elviza
EOF
