/*
 * Tests the scan path. apk() builds fixture APKs with a chosen package and Vungle or MoPub marker
 * classes, and Main.scan runs over them plus a file that is not an APK. The test then reads the
 * per-package JSON files in the scan result dir and the text report at BatchScanner's result path.
 * A second test checks that AndroidScanHelper's onFinished returns an empty string when no
 * manifest was processed.
 */
package com.test.rebuilttool;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.test.rebuilttool.androidScanner.AndroidScanHelper;
import com.test.rebuilttool.androidScanner.BatchScanner;
import com.test.rebuilttool.manager.DirManager;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class ScanJobTest {

    private File apk(String pkg, String vungleVer, boolean mopub) throws Exception {
        File source = ApkFixture.source();
        String manifest = new String(Files.readAllBytes(new File(source, "AndroidManifest.xml").toPath()), "UTF-8");
        // Only the package attribute changes, so each APK gets its own JSON file named after pkg.
        ApkFixture.write(source, "AndroidManifest.xml", manifest.replace("package=\"com.example.demo\"", "package=\"" + pkg + "\""));
        ApkFixture.smali(source, "smali", "com/vungle/warren/Vungle", "1.0");
        // Vungle declares 1.0 in the main dex, while BuildConfig in smali_classes2 carries
        // vungleVer. The expected verName of 6.5.1 shows that the scanner reports the BuildConfig
        // value.
        ApkFixture.smali(source, "smali_classes2", "com/vungle/warren/BuildConfig", vungleVer);
        if (mopub) {
            ApkFixture.smali(source, "smali", "com/mopub/mobileads/BuildConfig", "5.13.1");
            // Native libraries go into both ABI folders. The APK that has them expects soCorrect
            // true; the one without lib/ expects false.
            ApkFixture.write(source, "lib/armeabi-v7a/libgame.so", "so");
            ApkFixture.write(source, "lib/arm64-v8a/libgame.so", "so");
        }
        return ApkFixture.build(source, pkg + ".apk");
    }

    private String read(String path) throws Exception {
        return new String(Files.readAllBytes(new File(path).toPath()), "UTF-8");
    }

    @Test
    public void scanOfTwoApksAndBadFileGivesJsonAndReport() throws Exception {
        // createTempFile makes an empty file, which is not a zip. The scan is expected to log its
        // path and still finish the two real APKs.
        File bad = File.createTempFile("bad", ".apk");
        File[] files = {apk("com.example.newvungle", "6.5.1", true), apk("com.example.oldvungle", "6.4.0", false), bad};
        Main main = new Main();

        main.scan(files);

        assertTrue(MainTest.logOf(main).contains(bad.getAbsolutePath()));
        main.jFrame.dispose();
        String dir = DirManager.getInstance().getScanResultDir();
        JsonObject json = JsonParser.parseString(read(dir + "com.example.newvungle.json")).getAsJsonObject();
        assertEquals("MoPubSDK", json.get("mainIntergration").getAsString());
        assertTrue(json.get("soCorrect").getAsBoolean());
        JsonArray valid = json.getAsJsonArray("validSdkInfoList");
        assertEquals(1, valid.size());
        assertEquals("vungle", valid.get(0).getAsJsonObject().get("name").getAsString());
        assertEquals("6.5.1", valid.get(0).getAsJsonObject().get("verName").getAsString());
        boolean admobInvalid = false;
        for (JsonElement e : json.getAsJsonArray("invalidSdkInfoList")) {
            // OR-ing over every entry makes the check independent of where admob appears in the
            // list.
            admobInvalid |= e.getAsJsonObject().get("name").getAsString().equals("admob");
        }
        assertTrue(admobInvalid);
        JsonObject old = JsonParser.parseString(read(dir + "com.example.oldvungle.json")).getAsJsonObject();
        // Gson's get returns null for an absent key, so the APK without MoPub must have no
        // mainIntergration key at all.
        assertTrue(old.get("mainIntergration") == null && !old.get("soCorrect").getAsBoolean());
        String report = read(BatchScanner.getInstance().getResultFilePath());
        // The report is split on the normal-vungle-version heading. Text before it must list the
        // 6.4.0 package, and text after it the 6.5.1 line with net, vungle and pkg fields
        // separated by four spaces.
        String[] parts = report.split("正常vungle版本");
        assertTrue(parts[0].contains("pkg:com.example.oldvungle"));
        assertTrue(parts[1].contains("net:MoPubSDK:5.13.1    vungle:6.5.1    pkg:com.example.newvungle"));
    }

    @Test
    public void finishingWithoutManifestSavesNothing() {
        AndroidScanHelper helper = AndroidScanHelper.getInstance();
        // onFinished returns "" both before any onStart and right after an onStart with no
        // manifest seen.
        assertEquals("", helper.onFinished());
        helper.onStart();
        assertEquals("", helper.onFinished());
    }
}
