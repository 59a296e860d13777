set -e
cd target
for a in dependency/*.aar; do unzip -qo $a classes.jar -d x; unzip -qo x/classes.jar -d classes; done
aapt2 compile --dir ../src/main/res -o res.zip
aapt2 link -o res.ap_ -I /usr/share/android-framework-res/framework-res.apk --manifest ../src/main/AndroidManifest.xml res.zip
