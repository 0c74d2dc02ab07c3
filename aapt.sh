#!/usr/bin/env bash
# Unpacks the AAR libraries (classes into target/classes, resources into target/aar), makes their
# resources readable by Debian's aapt 1, then builds R.java and the resource apk that Robolectric reads.
set -euo pipefail
T=${1:-target}
mkdir -p $T/aar $T/classes $T/generated-sources/r
if [ ! -f $T/aar/.done ]; then
  for f in $T/aars/*.aar; do
    d=$T/aar/$(basename "$f" .aar)
    rm -rf "$d"; unzip -qq -o "$f" -d "$d"
    [ -f "$d/classes.jar" ] && unzip -qq -o "$d/classes.jar" -d $T/classes -x 'META-INF/*'
    for j in "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qq -o "$j" -d $T/classes -x 'META-INF/*'; done
    [ -d "$d/res" ] && find "$d/res" -maxdepth 1 -type d -regex '.*-v\(3[0-9]\|[4-9][0-9]\)' -exec rm -rf {} +
  done
  files=$(find $T/aar/*/res -name '*.xml')
  # aapt 1 knows API 29: rewrite what newer aapt accepts and it does not.
  perl -0pi -e '
    BEGIN { our %m; for my $f (@ARGV) { open my $h, "<", $f; local $/; my $s = <$h>;
      while ($s =~ m{<macro name="([^"]+)">([^<]*)</macro>}g) { $m{$1} = $2 } } }
    our %m; 1 while s{\@macro/([\w.]+)}{$m{$1}}g;
    s{\s*<macro name="[^"]+">[^<]*</macro>}{}g;
    s{<id name=}{<item type="id" name=}g;
    s{<dimen name="([^"]+)">([-\d.]+%)</dimen>}{<item type="dimen" name="$1">$2</item>}g;
    s{<attr format="[^"]*" name="android:(\w+)"}{<attr name="android:$1"}g;
    s{(<attr name="android:\w+")\s+format="[^"]*"}{$1}g;
    s{"\@id/}{"\@+id/}g;
    s{<attr name="android:lStar"\s*/>}{<attr name="android_lStar" format="float"/>}g;
  ' $files
  touch $T/aar/.done
fi
res=""; pkgs=""
for d in $T/aar/*/; do
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    res="$res -S $d/res"
    pkgs="$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"
  fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $res \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages "${pkgs#:}" \
  -J $T/generated-sources/r -F $T/app.apk
