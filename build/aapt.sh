#!/usr/bin/env bash
# Maven's generate-sources step (pom.xml, exec-maven-plugin): unpacks every AAR library, copies its
# classes.jar and libs/*.jar into target/classes, then runs Debian's aapt once over the app's
# resources and the libraries' resources, making the R classes and the resource apk.
# Usage: build/aapt.sh AAR_LIST_FILE TARGET_DIR R_DIR RESOURCES_APK   (run from the project root)
set -euo pipefail

aar_list=$1
target=$2
r_dir=$3
apk=$4
framework=/usr/share/android-framework-res/framework-res.apk

aars_dir=$target/aars
classes=$target/classes
rm -rf "$aars_dir" "$r_dir"
mkdir -p "$aars_dir" "$classes" "$r_dir" "$(dirname "$apk")"

res_args=()
packages=()
i=0
IFS=: read -r -a aars < "$aar_list" || true
for aar in "${aars[@]}"; do
    [ -n "$aar" ] || continue
    i=$((i + 1))
    dir=$aars_dir/$i-$(basename "$aar" .aar)
    unzip -q -o "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        if [ -f "$jar" ]; then
            unzip -qq -o "$jar" -d "$classes"
        fi
    done
    if [ -d "$dir/res" ]; then
        res_args+=(-S "$dir/res")
    fi
    if [ -s "$dir/R.txt" ]; then
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
done
rm -f "$classes/META-INF/MANIFEST.MF"

app_res=()
if [ -d src/main/res ]; then app_res=(-S src/main/res); fi
assets=()
if [ -d src/main/assets ]; then assets=(-A src/main/assets); fi
extra=()
if [ ${#packages[@]} -gt 0 ]; then extra=(--extra-packages "$(IFS=:; echo "${packages[*]}")"); fi

aapt package -f -m --auto-add-overlay --no-crunch --no-version-vectors \
    -M src/main/AndroidManifest.xml "${app_res[@]}" "${res_args[@]}" "${assets[@]}" \
    -I "$framework" -J "$r_dir" "${extra[@]}" -F "$apk"
