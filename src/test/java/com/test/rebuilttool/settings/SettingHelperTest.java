/*
 * Checks that writeSetting merges into the stored user_settings file. A later write with other
 * keys keeps the earlier ones, rewriting a key replaces its value, and readSetting returns "" for
 * an absent key.
 */
package com.test.rebuilttool.settings;

import com.test.rebuilttool.manager.DirManager;

import org.junit.After;
import org.junit.Test;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;

public class SettingHelperTest {

    @After
    public void removeSettings() {
        // Deleting the file keeps these keys out of other tests.
        new File(DirManager.getInstance().getCurrBinDir() + "user_settings").delete();
    }

    @Test
    public void laterWriteKeepsEarlierKeys() {
        Map<String, String> switches = new HashMap<>();
        switches.put("clean_apks", "1");
        switches.put("clean_temps", "0");
        SettingHelper.getInstance().writeSetting(switches);
        Map<String, String> dir = new HashMap<>();
        // The space in the value checks that it is stored and read back unchanged.
        dir.put("work_dir", "/tmp/a b/");
        SettingHelper.getInstance().writeSetting(dir);
        // clean_temps goes from 0 to 1, and the read below must return 1, so a later write
        // replaces an earlier value.
        switches.put("clean_temps", "1");
        SettingHelper.getInstance().writeSetting(switches);

        assertEquals("1", SettingHelper.getInstance().readSetting("clean_apks"));
        assertEquals("1", SettingHelper.getInstance().readSetting("clean_temps"));
        assertEquals("/tmp/a b/", SettingHelper.getInstance().readSetting("work_dir"));
        assertEquals("", SettingHelper.getInstance().readSetting("missing"));
    }
}
