/*
 * Checks rebuildDebugApk on the fixture APK. The result must sit in the build dir as the base name
 * plus _test.apk and hold a second dex and an RSA signature. aapt dumps of the result must show
 * the debug launcher wiring and the added theme.
 */
package com.test.rebuilttool.androidRebuild;

import com.test.rebuilttool.ApkFixture;
import com.test.rebuilttool.manager.DirManager;
import com.test.rebuilttool.utils.MTUtils;

import org.junit.Test;

import java.io.File;
import java.util.Collections;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class ReBuildHelperTest {

    @Test
    public void rebuildGivesSignedApkWithDebugLauncher() throws Exception {
        File apk = ApkFixture.build(ApkFixture.source(), "demo.apk");

        String path = ReBuildHelper.getInstance().rebuildDebugApk(apk);

        assertEquals(DirManager.getInstance().getBuildDir() + "demo_test.apk", path);
        boolean dex2 = false;
        boolean rsa = false;
        ZipFile zip = new ZipFile(path);
        for (ZipEntry entry : Collections.list(zip.entries())) {
            dex2 |= entry.getName().equals("classes2.dex");
            // matches needs the whole name to fit, as in META-INF/CERT.RSA.
            rsa |= entry.getName().matches("META-INF/.*\\.RSA");
        }
        zip.close();
        assertTrue(dex2 && rsa);
        String tree = MTUtils.execCmd("aapt dump xmltree \"" + path + "\" AndroidManifest.xml");
        // The original launcher class must be kept as the value of the mopub_debug_orign_launcher
        // entry.
        assertTrue(tree.contains("\"mopub_debug_orign_launcher\""));
        assertTrue(tree.contains("android:value(0x01010024)=\"com.example.demo.MainActivity\""));
        // Only text order is checked: the MAIN action must come after MTDebugActivity in the dump.
        assertTrue(tree.indexOf("android.intent.action.MAIN") > tree.indexOf("MTDebugActivity"));
        assertTrue(MTUtils.execCmd("aapt dump resources \"" + path + "\"").contains("style/MTAppTheme"));
    }
}
