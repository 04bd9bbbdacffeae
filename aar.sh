# Puts the AARs' classes in target/classes; aapt links their resources and the app's into R classes
# (compiled here) and the resource APK that Robolectric loads.
set -e
t=target; mkdir -p $t/aar $t/classes $t/gen
S=; P=
for a in $t/aars/*.aar; do
  d=$t/aar/$(basename $a .aar); rm -rf $d; unzip -qo $a -d $d
  [ ! -f $d/classes.jar ] || unzip -qo $d/classes.jar -d $t/classes
  case $a in *androidx*) continue;; esac
  [ ! -d $d/res ] || { S="$S -S $d/res"; P="$P:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml)"; }
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $S -A src/main/assets \
  -I /usr/share/android-framework-res/framework-res.apk -J $t/gen -F $t/res.apk --extra-packages ${P#:}
javac -d $t/classes $(find $t/gen -name '*.java')
