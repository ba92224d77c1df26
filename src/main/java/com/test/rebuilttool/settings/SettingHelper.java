/*
 * Reads and writes key-value settings kept in a file named user_settings inside DirManager's
 * current bin directory, with MTUtils doing the file format. One eagerly created instance serves
 * every caller. A read of a missing file yields an empty string, and a write creates the file
 * first.
 */
package com.test.rebuilttool.settings;

import com.test.rebuilttool.manager.DirManager;
import com.test.rebuilttool.utils.MTUtils;

import java.io.File;
import java.util.Map;

public class SettingHelper {
    private static final SettingHelper ourInstance = new SettingHelper();
    private static final String SETTING_FILE_NAME = "user_settings";

    public static SettingHelper getInstance() {
        return ourInstance;
    }

    private SettingHelper() {
    }

    /**
     * Returns the stored value for tag, or an empty string when the settings file is absent; a
     * null tag is looked up as the empty key.
     */
    public String readSetting(String tag) {
        if (tag == null) {
            tag = "";
        }
        // The directory string and file name are concatenated with no separator between them, so
        // getCurrBinDir must already end with one.
        File file = new File(DirManager.getInstance().getCurrBinDir() + SETTING_FILE_NAME);
        if (!file.exists() || !file.isFile()) {
            return "";
        }
        String setting = MTUtils.readAttrFromFile(file, tag);
        System.out.println("attr from file:"+setting);
        return setting;
    }

    /**
     * Returns false for a null map, when the file cannot be created, or when any exception escapes
     * the write; otherwise true.
     */
    public boolean writeSetting(Map<String, String> map) {
        if (map == null) {
            return false;
        }
        try {
            File file = new File(DirManager.getInstance().getCurrBinDir() + SETTING_FILE_NAME);
            if (!file.exists() || !file.isFile()) {
                boolean c = file.createNewFile();
                if (!c) {
                    System.out.println("create file error :" + file.getAbsolutePath());
                    return false;
                }
            }
            MTUtils.writeVerToFile(file, map);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
