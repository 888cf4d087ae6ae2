# Build step: AAR classes, React Native's R, javac's WebChromeClient without openFileChooser, aapt.
set -e
mkdir -p target/classes && cd target/classes
for aar in ../dependency/*.aar; do jar xf $aar classes.jar && jar xf classes.jar; done
jar xf ../dependency/react-android-*.aar R.txt
awk 'BEGIN { print "package com.facebook.react; public final class R {" }
  $2 != type { if (type) print "}"; type = $2; print "public static final class " type " {" }
  { value = $0; sub(/^[^ ]+ [^ ]+ [^ ]+ /, "", value); print "public static " $1 " " $3 " = " value ";" }
  END { print "}}" }' R.txt > ../R.java
rm classes.jar R.txt && javac -d . ../R.java
jar xf "$(echo "$1" | tr : '\n' | grep android-all)" android/webkit/WebChromeClient.class
perl -pi -e 's/openFileChooser/openFileChooseR/g' android/webkit/WebChromeClient.class && cd ../..
aapt package -f -M src/main/AndroidManifest.xml -S node_modules/react-native-webview/android/src/main/res \
  -I /usr/share/android-framework-res/framework-res.apk -F target/app.apk
