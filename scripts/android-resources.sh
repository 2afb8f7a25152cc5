#!/usr/bin/env bash
# Called by the build (pom.xml, phase generate-sources), from the project's root:
# unpacks each AAR that Maven copied, puts its classes on the class path, and has Debian's aapt make
# the resources apk and the R classes of the app, of the R packages that the code imports and of every AAR.
# Args: <aar copies> <unpack dir> <class output> <R sources out> <resources apk out> <framework-res.apk>
set -e
aars=$1; out=$2; classes=$3; rdir=$4; apk=$5; framework=$6
mkdir -p "$out" "$classes" "$rdir"
for f in "$aars"/*.aar; do
  n=$out/$(basename "$f" .aar)
  if [ ! -d "$n" ]; then
    mkdir -p "$n"; (cd "$n" && jar xf "$f")
    # aapt 1 does not know the <id name="x"/> tag of newer AARs.
    [ -d "$n/res" ] && find "$n/res" -path '*values*' -name '*.xml' -exec sed -i 's/<id name=/<item type="id" name=/g' {} +
    for j in "$n"/classes.jar "$n"/libs/*.jar; do
      if [ -f "$j" ]; then (cd "$classes" && jar xf "$j"); fi
    done
    rm -f "$classes"/META-INF/*.SF "$classes"/META-INF/*.RSA "$classes"/META-INF/*.DSA
  fi
done
res=(); pkgs="com.velnelin.traceroute:com.velnelin.getui:com.umeng.umzid:cn.m4399.login.union"
for n in "$out"/*; do
  [ -d "$n/res" ] && res+=(-S "$n/res")
  p=$(grep -o 'package="[^"]*"' "$n/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
  [ -n "$p" ] && pkgs="$pkgs:$p"
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" -A src/main/assets \
  -I "$framework" -J "$rdir" -F "$apk" --extra-packages "$pkgs"
