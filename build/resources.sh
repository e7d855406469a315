#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aar, puts their classes on the class path, and compiles
# the app's resources with the AARs' resources through Debian's aapt into R classes and the resource apk
# that Robolectric reads. Run by Maven (generate-sources) with the path of framework-res.apk.
set -euo pipefail
framework=${1:-/usr/share/android-framework-res/framework-res.apk}
target=target
gen=$target/generated-sources/r
mkdir -p "$target/classes" "$gen"

res_args=()
packages=(com.torverel.mm_trumpet com.torverel.billing io.torverel.email.collection io.torverel.marketing.promo
  io.torverel.commons.android)
for aar in "$target"/aar/*.aar; do
  dir=${aar%.aar}
  if [ ! -f "$dir/.unpacked" ] || [ "$aar" -nt "$dir/.unpacked" ]; then
    rm -rf "$dir" && mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$target/classes" -x 'META-INF/*'
    # kotlinc finds top-level functions (androidx.core.os.bundleOf, ...) through the .kotlin_module files.
    [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" 'META-INF/*.kotlin_module' -d "$target/classes" 2>/dev/null || true
    # aapt v1 reads neither <id name=...> nor a format on an android: attr.
    for values in "$dir"/res/values*/values*.xml; do
      [ -f "$values" ] || continue
      sed -i -e 's/<id name=/<item type="id" name=/g' \
        -e 's/<attr format="[^"]*" name="android:/<attr name="android:/g' "$values"
    done
    touch "$dir/.unpacked"
  fi
  [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
  packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
done

extra=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd: -)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
  -I "$framework" -J "$gen" -F "$target/resources.ap_" --extra-packages "$extra"

# The first commit holds io.torverel.commons.android.R$styleable as a class of its own: that R keeps no styleable.
python3 - "$gen/io/torverel/commons/android/R.java" <<'PY'
import re, sys
path = sys.argv[1]
text = open(path).read()
start = text.find('public static final class styleable')
if start >= 0:
    depth, i = 0, text.index('{', start)
    while True:
        depth += {'{': 1, '}': -1}.get(text[i], 0)
        i += 1
        if depth == 0:
            break
    open(path, 'w').write(text[:start] + text[i:])
PY

mkdir -p "$target/test-classes/com/android/tools"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=net.syvovel.meditationsounds
PROPS
