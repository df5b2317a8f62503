#!/usr/bin/env bash
# Generate R.java (app + every AAR package), BuildConfig.java and the binary resources APK
# that Robolectric loads; put AAR classes on the class path by unpacking them into
# target/classes (main AARs) and target/aar-test-classes (test-only AARs, surefire adds it).
# Inputs: target/aar-main.txt, target/aar-test.txt (':'-separated .aar paths, written by
# maven-dependency-plugin:build-classpath).
# Usage: android-res.sh <basedir> <app-package> <version-name>
set -euo pipefail
BASE="$1"; PKG="$2"; VERSION_NAME="${3:-1.0}"
T="$BASE/target"
FRAMEWORK="${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}"
command -v aapt >/dev/null || { echo "aapt missing: apt-get install -y aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK" ] || { echo "$FRAMEWORK missing: apt-get install -y android-framework-res" >&2; exit 1; }

GEN="$T/generated-sources/android"
rm -rf "$GEN" "$T/aar" "$T/aar-test-classes"; mkdir -p "$GEN" "$T/aar" "$T/classes" "$T/aar-test-classes"

unpack_list() { # $1 = list file, $2 = dir that receives the classes
  [ -s "$1" ] || return 0
  { tr ":" "\n" < "$1"; echo; } | while IFS= read -r aar; do
    [ -n "$aar" ] || continue
    # .../<group path>/<artifact>/<version>/<artifact>-<version>.aar -> <group>.<artifact>
    v="$(dirname "$aar")"; a="$(dirname "$v")"; g="$(dirname "$a")"
    name="$(basename "$g").$(basename "$a")"
    d="$T/aar/$name"; mkdir -p "$d"; unzip -qo "$aar" -d "$d"
    # aapt (v1) rejects a format on a reference to a framework attr inside <declare-styleable>
    # (constraintlayout 2.x: <attr format="float" name="android:alpha"/>): drop the format.
    if [ -d "$d/res" ]; then
      find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
        -e 's/<attr format="[^"]*" name="(android:[^"]*)"/<attr name="\1"/g' \
        -e 's/<attr name="(android:[^"]*)" format="[^"]*"/<attr name="\1"/g' {} +
    fi
    [ -f "$d/classes.jar" ] && (cd "$2" && unzip -qo "$d/classes.jar")
    for j in "$d"/libs/*.jar; do [ -f "$j" ] && (cd "$2" && unzip -qo "$j"); done
    echo "$d" >> "$T/aar/.$(basename "$2")"
  done
}
unpack_list "$T/aar-main.txt" "$T/classes"
unpack_list "$T/aar-test.txt" "$T/aar-test-classes"

resargs=(-S "$BASE/src/main/res")
pkgs=()
while IFS= read -r d; do
  p="$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)"
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then resargs+=(-S "$d/res"); fi
  [ -n "$p" ] && [ "$p" != "$PKG" ] && pkgs+=("$p")
done < "$T/aar/.classes"

extra="$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)"
aapt package -f -m --auto-add-overlay \
  -M "$BASE/src/main/AndroidManifest.xml" "${resargs[@]}" \
  -I "$FRAMEWORK" -J "$GEN" --extra-packages "$extra" \
  -F "$T/resources.ap_"

mkdir -p "$GEN/${PKG//.//}"
cat > "$GEN/${PKG//.//}/BuildConfig.java" <<JAVA
package $PKG;

public final class BuildConfig {
  public static final boolean DEBUG = true;
  public static final String APPLICATION_ID = "$PKG";
  public static final String BUILD_TYPE = "debug";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "$VERSION_NAME";
}
JAVA
echo "android-res: R.java for $PKG + $(echo "$extra" | tr ':' '\n' | wc -l) library packages from $(( ${#resargs[@]} / 2 )) res dirs; $T/resources.ap_"
