#!/usr/bin/env bash
# Makes R for the app and for every AAR it uses, with Debian's aapt, and unpacks the AARs' classes
# into target/classes. Maven runs it at generate-sources, after copy-dependencies put the AARs in
# target/aar. Also writes the file Robolectric reads to find the app's resources.
set -e
cd "$(dirname "$0")/.."
T=$PWD/target
rm -rf "$T/aar-x" "$T/generated-sources/r"
mkdir -p "$T/aar-x" "$T/generated-sources/r" "$T/classes" "$T/test-classes/com/android/tools"
res=() pacotes=()
for aar in "$T"/aar/*.aar; do
	d="$T/aar-x/$(basename "$aar" .aar)"
	unzip -qo "$aar" -d "$d"
	for j in "$d"/classes.jar "$d"/libs/*.jar; do
		[ -f "$j" ] && { unzip -qo "$j" -d "$T/classes" || [ $? -eq 11 ]; }
	done
	[ -d "$d/res" ] && res+=(-S "$d/res")
	pacotes+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done
assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay \
	--custom-package br.com.beldavel.mobdelivery \
	--extra-packages "$(IFS=:; echo "${pacotes[*]}")" \
	-M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" "${assets[@]}" \
	-I /usr/share/android-framework-res/framework-res.apk \
	-J "$T/generated-sources/r" -F "$T/resources.ap_"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<FIM
android_resource_apk=$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
android_custom_package=br.com.beldavel.mobdelivery
FIM
