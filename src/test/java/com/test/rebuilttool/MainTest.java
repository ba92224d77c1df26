package com.test.rebuilttool;

import com.test.rebuilttool.manager.DirManager;
import com.test.rebuilttool.settings.SettingHelper;

import org.junit.After;
import org.junit.Test;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import javax.swing.SwingUtilities;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class MainTest {

    @After
    public void removeSettings() {
        new File(DirManager.getInstance().getCurrBinDir() + "user_settings").delete();
    }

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
        new Main().jFrame.dispose();
    }

    @Test
    public void startDeletesOldBuildFilesOnlyWhenSwitchIsOn() throws Exception {
        long twoDays = 2 * 24 * 60 * 60 * 1000L;
        File old = buildFile("old.apk", twoDays);
        File recent = buildFile("recent.apk", 0);
        startWithCleanApks("0");
        assertTrue(old.exists());
        assertTrue(recent.exists());

        startWithCleanApks("1");
        assertFalse(old.exists());
        assertTrue(recent.exists());
        recent.delete();
    }

    @Test
    public void rebuildOfApkWithoutLauncherEndsInLogLine() throws Exception {
        File source = ApkFixture.source();
        ApkFixture.write(source, "AndroidManifest.xml", "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n"
                + "<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\" package=\"com.example.nolauncher\">\n"
                + "    <application android:label=\"Demo\"/>\n</manifest>\n");
        File apk = ApkFixture.build(source, "nolauncher.apk");
        Main main = new Main();

        main.rebuild(apk);

        SwingUtilities.invokeAndWait(new Runnable() {
            @Override
            public void run() {
            }
        });
        assertTrue(main.logArea.getText().contains("重打包失败"));
        main.jFrame.dispose();
    }
}
