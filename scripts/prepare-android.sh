#!/usr/bin/env bash
# Runs in Maven's generate-sources phase (exec-maven-plugin), after the AARs are copied to
# target/aar. It does what the Android Gradle plugin would:
#   1. unpacks every AAR and puts its classes on the class path (target/classes);
#   2. compiles the AARs' and the app's resources with aapt2 and links them into one table
#      (target/resources.ap_), writing the R classes to target/generated-sources/r;
#   3. writes the Robolectric test config (com/android/tools/test_config.properties);
#   4. writes the Kotlin source list (target/sources/kotlin.txt) from EXCLUDED_SOURCES.
# Environment: R_PACKAGE, R_EXTRA_PACKAGES (colon separated), EXCLUDED_SOURCES (from the pom).
set -euo pipefail

base=$(cd "$(dirname "$0")/.." && pwd)
target="$base/target"
framework=/usr/share/android-framework-res/framework-res.apk
aapt_dir="$target/aapt"
gen="$target/generated-sources/r"
mkdir -p "$target/classes" "$aapt_dir" "$gen" "$target/sources" "$target/test-classes/com/android/tools"

[ -f "$framework" ] || { echo "missing $framework: apt-get install -y aapt android-framework-res" >&2; exit 1; }

# 1. AARs
overlays=()
packages=()
for aar in "$target"/aar/*.aar; do
    [ -e "$aar" ] || continue
    name=$(basename "$aar" .aar)
    dir="$target/aar-unpacked/$name"
    if [ ! -d "$dir" ]; then
        mkdir -p "$dir"
        unzip -q -o "$aar" -d "$dir"
    fi
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qq -o "$jar" -d "$target/classes" -x 'META-INF/*' 2>/dev/null || true
        # Kotlin finds a library's top-level functions (e.g. fragment-ktx's activityViewModels)
        # through its META-INF/*.kotlin_module file.
        [ -f "$jar" ] && unzip -qq -o "$jar" 'META-INF/*.kotlin_module' -d "$target/classes" 2>/dev/null || true
    done
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
    # The first commit holds androidx.cardview.R and androidx.recyclerview.R with fixed ids.
    case "$pkg" in
        ""|androidx.cardview|androidx.recyclerview) ;;
        *) packages+=("$pkg") ;;
    esac
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        zip="$aapt_dir/$name.zip"
        [ -f "$zip" ] || aapt2 compile --dir "$dir/res" -o "$zip"
        overlays+=(-R "$zip")
    fi
done

# 2. App resources, linked last so they override the libraries'.
rm -f "$aapt_dir/app.zip"
aapt2 compile --dir "$base/src/main/res" -o "$aapt_dir/app.zip"

# Stable ids for the resources whose values the first-commit R files hold.
stable="$aapt_dir/stable-ids.txt"
: > "$stable"
for rfile in "$base"/src/main/java/androidx/cardview/R.java "$base"/src/main/java/androidx/recyclerview/R.java; do
    awk -v pkg="$R_PACKAGE" '
        /public static final class [a-z]+ \{/ { type = $5 }
        /public static final int [A-Za-z0-9_]+ = [0-9]+;/ && type != "styleable" {
            name = $5; value = $7; sub(";", "", value)
            printf "%s:%s/%s = 0x%08x\n", pkg, type, name, value
        }' "$rfile" >> "$stable"
done

extra=$(printf '%s\n' ${R_EXTRA_PACKAGES//:/ } "${packages[@]}" | grep -vx "$R_PACKAGE" | sort -u | paste -sd: -)
rm -rf "$gen"
mkdir -p "$gen"
assets=()
[ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
aapt2 link -I "$framework" \
    --manifest "$base/src/main/AndroidManifest.xml" \
    "${overlays[@]}" -R "$aapt_dir/app.zip" --auto-add-overlay \
    "${assets[@]}" \
    --stable-ids "$stable" \
    --java "$gen" --extra-packages "$extra" \
    -o "$target/resources.ap_"

# R ids are constants that javac copies into the classes that use them. When they change, an
# incremental compile would keep the old ids in unchanged classes: compile everything again.
sum=$(find "$gen" -name R.java | sort | xargs cat | md5sum)
if [ "$sum" != "$(cat "$aapt_dir/r.md5" 2>/dev/null)" ]; then
    rm -rf "$target/maven-status/maven-compiler-plugin"
    echo "$sum" > "$aapt_dir/r.md5"
fi

# 3. Robolectric finds the app through this file on the test class path.
cat > "$target/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=$R_PACKAGE
android_merged_assets=$base/src/main/assets
EOF

# 4. Kotlin source list: every .kt file under src/main/java and stubs/libraries but those the
#    pom's excluded.sources patterns (comma separated, Ant style, as javac's excludes) match.
excluded="$target/sources/excluded.txt"
: > "$excluded"
shopt -s globstar nullglob
(
    cd "$base/src/main/java"
    for pattern in ${EXCLUDED_SOURCES//,/ }; do
        for path in $pattern; do
            [ -f "$path" ] && echo "$base/src/main/java/$path"
        done
    done
) > "$excluded"
roots=("$base/src/main/java")
[ -d "$base/stubs/libraries" ] && roots+=("$base/stubs/libraries")
find "${roots[@]}" -type f -name '*.kt' | sort | grep -vxF -f "$excluded" > "$target/sources/kotlin.txt" || true
# kotlin-maven-plugin skips the compile when its source roots hold no .kt file; the real list
# is passed as an argument file, so the root it is given holds just this empty one.
mkdir -p "$target/generated-sources/kotlin"
echo "// The Kotlin sources are listed in target/sources/kotlin.txt." > "$target/generated-sources/kotlin/Sources.kt"
