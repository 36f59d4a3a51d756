#!/usr/bin/env bash
# Turns the AARs copied by maven-dependency-plugin (target/aar/{compile,test}/*.aar) into something plain Maven can use:
#  1. classes.jar (+ libs/*.jar) of compile-scope AARs -> target/classes (compile + test class path)
#     classes.jar of test-scope AARs (androidx.test:monitor, ...) -> target/aar-test-classes (surefire)
#  2. aapt: R.java for the app package and every library package + resources apk for Robolectric
#  3. gcc: src/main/jni/*.c -> target/native/lib<name>.so
set -euo pipefail
BASEDIR=$1
JAVA_HOME_DIR=$2
T="$BASEDIR/target"
AAPT=${AAPT:-aapt}
FRAMEWORK_RES=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}

unpack_jars() { # $1 = aar dir, $2 = destination
  local d=$1 dest=$2 j
  mkdir -p "$dest"
  for j in "$d/classes.jar" "$d"/libs/*.jar; do
    [ -f "$j" ] || continue
    if unzip -Z1 "$j" | grep '^META-INF/' >/dev/null; then
      # keep MANIFEST.MF etc. out of target/classes; rc 11 = nothing left (support-v4 28: META-INF only)
      unzip -qqo "$j" -x 'META-INF/*' -d "$dest" || [ $? -eq 11 ]
    else
      unzip -qqo "$j" -d "$dest"
    fi
  done
  return 0
}

# ---- 0. explode the AARs copied by maven-dependency-plugin -------------------
for scope in compile test; do
  for a in "$T/aar/$scope"/*.aar; do
    [ -f "$a" ] || continue
    d="${a%.aar}"; rm -rf "$d"; mkdir -p "$d"
    unzip -qo "$a" -d "$d"
  done
done

# ---- 1. classes ------------------------------------------------------------
for d in "$T"/aar/compile/*/; do unpack_jars "$d" "$T/classes"; done
mkdir -p "$T/aar-test-classes"
for d in "$T"/aar/test/*/; do   # test-scope-only AARs (androidx.test:monitor, ...)
  [ -d "$T/aar/compile/$(basename "$d")" ] || unpack_jars "$d" "$T/aar-test-classes"
done

# ---- 2. aapt ---------------------------------------------------------------
RES_ARGS=(-S "$BASEDIR/src/main/res" -S "$BASEDIR/stubs/res")
PKGS=()
for d in "$T"/aar/compile/*/; do
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n1)
  [ -n "$pkg" ] && PKGS+=("$pkg")
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then RES_ARGS+=(-S "$d/res"); fi
done
EXTRA=$(printf '%s\n' "${PKGS[@]}" cn.sharesdk com.brinotia.updatelibrary com.aspsine.irecyclerview | sort -u | paste -sd: -)
ASSETS="$BASEDIR/src/main/assets"
ASSET_ARGS=(); [ -d "$ASSETS" ] && ASSET_ARGS=(-A "$ASSETS")
GEN="$T/generated-sources/aapt"
rm -rf "$GEN"; mkdir -p "$GEN"
"$AAPT" package -f -m --auto-add-overlay \
  -M "$BASEDIR/src/main/AndroidManifest.xml" \
  -I "$FRAMEWORK_RES" \
  "${RES_ARGS[@]}" "${ASSET_ARGS[@]}" \
  --extra-packages "$EXTRA" \
  -J "$GEN" \
  -F "$T/resources.ap_"

# ---- 3. JNI ----------------------------------------------------------------
mkdir -p "$T/native"
for c in "$BASEDIR"/src/main/jni/*.c; do
  [ -f "$c" ] || continue
  name=$(basename "$c" .c)
  gcc -shared -fPIC -O2 -I"$JAVA_HOME_DIR/include" -I"$JAVA_HOME_DIR/include/linux" \
      -o "$T/native/lib$name.so" "$c"
done
