#!/usr/bin/env bash
# Run by Maven (generate-sources): unpacks the AARs that Maven copied to target/aars, puts their classes
# in target/classes, and links their resources and the app's with aapt2 into target/resources.ap_,
# writing R.java for the app and for each library package.
set -euo pipefail
cd "$(dirname "$0")/target"
rm -rf aar flat && mkdir -p aar flat classes generated-sources/r
links=() packages=()
for file in aars/*.aar; do
    name=$(basename "$file" .aar)
    unzip -qo "$file" -d "aar/$name"
    [ ! -f "aar/$name/classes.jar" ] || unzip -qo "aar/$name/classes.jar" -d classes
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "aar/$name/AndroidManifest.xml")")
    if [ -d "aar/$name/res" ]; then
        aapt2 compile --dir "aar/$name/res" -o "flat/$name.zip"
        links+=(-R "flat/$name.zip")
    fi
done
aapt2 compile --dir ../src/main/res -o flat/app.zip
aapt2 link -o resources.ap_ -I /usr/share/android-framework-res/framework-res.apk \
    --manifest ../src/main/AndroidManifest.xml "${links[@]}" -R flat/app.zip --auto-add-overlay \
    --java generated-sources/r --extra-packages "$(IFS=:; echo "${packages[*]}")"
