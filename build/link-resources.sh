#!/usr/bin/env bash
# Puts the classes of the support library AARs on the class path and links the app's res and
# assets with the AARs' res into target/resources.ap_ and the R classes (aapt).
set -e
cd "$(dirname "$0")/../target"
res=()
packages=()
for aar in aar/*/*.aar
do
	scope=$(basename "$(dirname "$aar")")
	dir=aar-unpacked/$(basename "$aar" .aar)
	classes=classes
	[ "$scope" = test ] && classes=test-classes
	mkdir -p "$dir" "$classes"
	unzip -qo "$aar" -d "$dir"
	if [ "$scope" != test ]
	then
		[ -d "$dir/res" ] && res+=(-S "$dir/res")
		packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml")")
	fi
	for jar in "$dir"/classes.jar "$dir"/libs/*.jar
	do
		[ -f "$jar" ] && unzip -qo "$jar" -d "$classes" -x 'META-INF/*'
	done
done
mkdir -p generated-sources/aapt
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml -S ../src/main/res "${res[@]}" \
	-A ../src/main/assets -I /usr/share/android-framework-res/framework-res.apk \
	--extra-packages "$(IFS=:; echo "${packages[*]}")" -J generated-sources/aapt -F resources.ap_
