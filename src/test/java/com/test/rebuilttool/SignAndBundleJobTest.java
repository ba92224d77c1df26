/*
 * Tests Main's signing and bundle jobs on a fixture APK. resign writes a signed copy,
 * checkSignature logs the certificate owner or a complaint, and logPemCmd adds an encryption-key
 * flag only for a non-empty key. The second test packs APK parts into a module zip, turns it into
 * an .aab with buildAab, and rebuilds that bundle.
 */
package com.test.rebuilttool;

import com.test.rebuilttool.manager.DirManager;

import org.junit.Test;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Collections;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class SignAndBundleJobTest {

    @Test
    public void resignThenCheckSignatureAndPemCommand() throws Exception {
        File apk = ApkFixture.build(ApkFixture.source(), "demo.apk");
        Main main = new Main();

        main.resign(apk);
        // resign writes beside its input and appends "signed" to the base name: demo.apk becomes
        // demosigned.apk.
        File signed = new File(apk.getParent(), "demosigned.apk");
        main.checkSignature(signed);
        main.checkSignature(apk);
        main.logPemCmd("secret");
        main.logPemCmd(null);
        main.logPemCmd("");

        ZipFile zip = new ZipFile(signed);
        assertNotNull(zip.getEntry("META-INF/KEY.RSA"));
        zip.close();
        String log = MainTest.logOf(main);
        assertTrue(log.contains("Owner: CN=Company"));
        assertTrue(log.contains("不是公司签名"));
        assertTrue(log.contains("没有签名文件(META-INF/*.RSA): " + apk.getAbsolutePath()));
        // Two parts means "--encryptionkey" appears exactly once: only the "secret" call adds it,
        // and the null and empty keys add none.
        assertEquals(2, log.split("--encryptionkey").length);
        assertTrue(log.contains("--encryptionkey=secret"));
        main.jFrame.dispose();
    }

    @Test
    public void moduleZipGivesAabThatRebuilds() throws Exception {
        File apk = ApkFixture.build(ApkFixture.source(), "demo.apk");
        File module = new File(apk.getParent(), "demo_module.zip");
        ZipFile apkZip = new ZipFile(apk);
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(module));
        // Each pair is {name in the APK, folder in the module}. For example, classes.dex becomes
        // dex/classes.dex, and resources.arsc stays at the top level.
        String[][] entries = {{"AndroidManifest.xml", "manifest/"}, {"classes.dex", "dex/"}, {"resources.arsc", ""}};
        for (String[] entry : entries) {
            out.putNextEntry(new ZipEntry(entry[1] + entry[0]));
            out.write(readAll(apkZip, entry[0]));
            out.closeEntry();
        }
        out.close();
        apkZip.close();
        Main main = new Main();

        main.buildAab(module);
        // buildAab names its output after the zip's base name and writes it into the build dir.
        File aab = new File(DirManager.getInstance().getBuildDir() + "demo_module.aab");
        main.rebuild(aab);

        ZipFile aabZip = new ZipFile(aab);
        for (ZipEntry entry : Collections.list(aabZip.entries())) {
            // The whole module must land under base/.
            assertTrue(entry.getName().startsWith("base/"));
        }
        aabZip.close();
        String log = MainTest.logOf(main);
        assertTrue(log.contains("universal.apk"));
        // The log must show the .aab being rebuilt through universal.apk, with the debug output
        // named universal_test.apk.
        assertTrue(log.contains("debug apk path :" + DirManager.getInstance().getBuildDir() + "universal_test.apk"));
        main.jFrame.dispose();
    }

    private byte[] readAll(ZipFile zip, String name) throws Exception {
        InputStream in = zip.getInputStream(zip.getEntry(name));
        // The buffer is sized from the entry's recorded size, and readFully fills exactly that
        // many bytes.
        byte[] bytes = new byte[(int) zip.getEntry(name).getSize()];
        new DataInputStream(in).readFully(bytes);
        in.close();
        return bytes;
    }
}
