/*
 * Drives Main directly. Each test constructs a Main, whose jFrame is disposed at the end, calls
 * job methods such as rebuild, pullRunningApk and clearRunningData, and then checks files in the
 * build dir and the text of logArea. Log text is always read through logOf, which first waits for
 * queued Swing work. The user_settings file in the bin dir is shared between tests and is deleted
 * after each one.
 */
package com.test.rebuilttool;

import com.test.rebuilttool.manager.DirManager;
import com.test.rebuilttool.settings.SettingHelper;
import com.test.rebuilttool.utils.AdbUtils;
import com.test.rebuilttool.utils.MTUtils;

import org.junit.After;
import org.junit.Test;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

import javax.swing.SwingUtilities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class MainTest {

    @After
    public void removeSettings() {
        // Without this, the clean_apks value written by startWithCleanApks would carry over to
        // later tests that construct Main.
        new File(DirManager.getInstance().getCurrBinDir() + "user_settings").delete();
    }

    /**
     * Creates an empty file in the build dir whose modification time lies age milliseconds in the
     * past; an age of 0 makes it current.
     */
    private File buildFile(String name, long age) throws Exception {
        DirManager.getInstance().checkWorkDir();
        File file = new File(DirManager.getInstance().getBuildDir() + name);
        file.createNewFile();
        file.setLastModified(System.currentTimeMillis() - age);
        return file;
    }

    private void startWithCleanApks(String value) {
        Map<String, String> map = new HashMap<>();
        map.put("clean_apks", value);
        SettingHelper.getInstance().writeSetting(map);
        // The setting is written before Main is constructed, and the test relies on construction
        // alone to run the startup cleanup, so the frame can be disposed at once.
        new Main().jFrame.dispose();
    }

    @Test
    public void startDeletesOldBuildFilesOnlyWhenSwitchIsOn() throws Exception {
        // 2 * 24 * 60 * 60 * 1000 = 172,800,000 ms. The file that old must be removed when
        // cleaning is on, and the file with age 0 must be kept.
        long twoDays = 2 * 24 * 60 * 60 * 1000L;
        File old = buildFile("old.apk", twoDays);
        File recent = buildFile("recent.apk", 0);
        // With the switch at "0", nothing is removed.
        startWithCleanApks("0");
        assertTrue(old.exists());
        assertTrue(recent.exists());

        startWithCleanApks("1");
        assertFalse(old.exists());
        assertTrue(recent.exists());
        // The cleanup keeps the recent file, so the test removes it itself.
        recent.delete();
    }

    @Test
    public void rebuildOfApkWithoutLauncherEndsInLogLine() throws Exception {
        File source = ApkFixture.source();
        // The manifest has no activities at all, so the APK has no launcher. rebuild must end by
        // logging the repackaging-failed message rather than throwing.
        ApkFixture.write(source, "AndroidManifest.xml", "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n"
                + "<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\" package=\"com.example.nolauncher\">\n"
                + "    <application android:label=\"Demo\"/>\n</manifest>\n");
        File apk = ApkFixture.build(source, "nolauncher.apk");
        Main main = new Main();

        main.rebuild(apk);

        assertTrue(logOf(main).contains("重打包失败"));
        main.jFrame.dispose();
    }

    /** The log once the updates queued for Swing have reached it. */
    static String logOf(Main main) throws Exception {
        // The event thread runs queued tasks in order, so once this empty task has run, every log
        // append queued before it has reached logArea.
        SwingUtilities.invokeAndWait(new Runnable() {
            @Override
            public void run() {
            }
        });
        return main.logArea.getText();
    }

    @Test
    public void deviceJobsUseDeviceAndLogWhenThereIsNone() throws Exception {
        // With the stub on, a device answers, so all three jobs run against it.
        MTUtils.execCmd("adb stub on");
        File apk = ApkFixture.build(ApkFixture.source(), "demo.apk");
        Main main = new Main();

        main.rebuild(apk);
        main.pullRunningApk();
        main.clearRunningData();

        assertTrue(AdbUtils.isPkgInstalled("com.example.demo"));
        String buildDir = DirManager.getInstance().getBuildDir();
        // The APK pulled from the device as base.apk must be byte-for-byte the demo_test.apk that
        // rebuild produced and installed.
        assertArrayEquals(Files.readAllBytes(Paths.get(buildDir + "demo_test.apk")), Files.readAllBytes(Paths.get(buildDir + "base.apk")));
        assertTrue(logOf(main).contains("清除数据 com.example.demo: Success"));

        // With no device, each of the three jobs should log the no-device message once. The stub
        // is switched back on afterwards so later tests see a device again.
        MTUtils.execCmd("adb stub off");
        main.rebuild(apk);
        main.pullRunningApk();
        main.clearRunningData();
        MTUtils.execCmd("adb stub on");

        // A limit of -1 keeps trailing empty parts, so n occurrences always give n + 1 parts, even
        // when the message ends the log. A result of 3 therefore means one message per job.
        assertEquals(3, logOf(main).split("没有连接设备", -1).length - 1);
        main.jFrame.dispose();
    }
}
