#!/usr/bin/env bash
# Called by Maven (generate-sources): unpacks the aar dependencies that target/aars holds, makes R
# and target/resources.ap_ with Debian's aapt, and tells Robolectric where they are. The test-only
# aars (androidx.test, which Robolectric uses) only give their classes to the test classpath.
set -eu
t=target; gen=$t/generated-sources/r
rm -rf $t/aar $gen && mkdir -p $t/aar $gen $t/classes $t/test-classes/com/android/tools
for f in $t/aars/test/*.aar; do
    unzip -qo "$f" classes.jar -d $t/aar && unzip -qo $t/aar/classes.jar -d $t/test-classes
done
res=(); pkgs=()
for f in $t/aars/compile/*.aar; do
    d=$t/aar/$(basename "$f" .aar)
    unzip -qo "$f" -d "$d"
    [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d $t/classes
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    # androidx.cardview's R is the project's own src/main/java/androidx/cardview/R.java.
    [ "$p" != androidx.cardview ] && pkgs+=("$p")
    [ -d "$d/res" ] || continue
    res+=(-S "$d/res")
    # aapt 1 reads library resources only after three rewrites.
    find "$d/res" -path '*/values*/*.xml' -exec sed -i -E \
        -e 's/<id name=/<item type="id" name=/g' \
        -e 's/<attr format="[^"]*" name="android:/<attr name="android:/g' \
        -e 's/(<attr name="android:[^"]*") format="[^"]*"/\1/g' {} +
    find "$d/res" -path '*/layout*/*.xml' -exec sed -i 's/"@id\//"@+id\//g' {} +
done
aapt package -f -m -J $gen -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    --auto-add-overlay --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
    -I /usr/share/android-framework-res/framework-res.apk -F $t/resources.ap_
cat > $t/test-classes/com/android/tools/test_config.properties <<EOF
android_resource_apk=$PWD/$t/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.prisanex.wallpaperzedge
EOF
