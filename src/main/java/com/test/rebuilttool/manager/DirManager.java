/*
 * Resolves every path the tool uses. The bin folder is fixed at class load from where the code was
 * loaded, and it holds the bundled tools and keystores. The work folder comes from the "work_dir"
 * setting and defaults to the bin folder. The temp, build, scan_result and analysis paths are
 * built from the work folder and end with a separator, so callers append names directly.
 * getWorkDir calls checkWorkDir lazily, and checkWorkDir re-reads the setting and creates the
 * subfolders.
 */
package com.test.rebuilttool.manager;

import com.test.rebuilttool.androidRebuild.ReBuildHelper;
import com.test.rebuilttool.settings.SettingHelper;
import com.test.rebuilttool.utils.MTUtils;

import java.io.File;
import java.io.IOException;

/**
 * 目录管理：bin 目录为程序 jar 所在目录，工具与 user_settings 在其中；工作目录默认为 bin 目录
 */
public class DirManager {
    private static final DirManager ourInstance = new DirManager();
    private static final String BIN_DIR = findBinDir();
    private String workDir;

    public static DirManager getInstance() {
        return ourInstance;
    }

    private DirManager() {
    }

    /**
     * Takes the parent of the code location, e.g. /opt/tool/rebuild.jar gives /opt/tool/. If that
     * fails it falls back to the process's current directory, and both results end with a
     * separator.
     */
    private static String findBinDir() {
        try {
            File jar = new File(DirManager.class.getProtectionDomain().getCodeSource().getLocation().toURI());
            return jar.getParentFile().getAbsolutePath() + File.separator;
        } catch (Exception e) {
            e.printStackTrace();
            return new File("").getAbsolutePath() + File.separator;
        }
    }

    public String getCurrBinDir() {
        return BIN_DIR;
    }

    public String getWorkDir() {
        if (workDir == null) {
            checkWorkDir();
        }
        return workDir;
    }

    public String getTempDir() {
        return getWorkDir() + "temp" + File.separator;
    }

    public String getTmpsDir() {
        return getTempDir();
    }

    public String getBuildDir() {
        return getWorkDir() + "build" + File.separator;
    }

    public String getScanResultDir() {
        return getWorkDir() + "scan_result" + File.separator;
    }

    public String getAnalysisDir() {
        return getWorkDir() + "analysis" + File.separator;
    }

    public String getRecycleViewResPath() {
        return getWorkDir() + "recyclerview_smali";
    }

    public String getKeyStorePath() {
        return BIN_DIR + "debug.keystore";
    }

    /**
     * 选择的工作目录，以分隔符结尾；其中没有调试 smali 时从 bin 目录复制
     */
    public String initChoosedWorkDir(String dir) {
        // "/data/work" becomes "/data/work/"; the smali folder is copied from bin only when bin
        // has it and the work folder lacks it.
        String workDir = dir.endsWith(File.separator) ? dir : dir + File.separator;
        File smali = new File(BIN_DIR + ReBuildHelper.SMALIFILE_NAME);
        if (smali.exists() && !new File(workDir + ReBuildHelper.SMALIFILE_NAME).exists()) {
            try {
                MTUtils.copyFolder(smali, new File(workDir));
            } catch (IOException e) {
                // A copy failure is only printed, and the work folder is still returned.
                e.printStackTrace();
            }
        }
        return workDir;
    }

    /**
     * 重新读取工作目录设置，并创建其中的子目录
     */
    public void checkWorkDir() {
        String dir = SettingHelper.getInstance().readSetting("work_dir");
        // An empty setting selects the bin folder.
        workDir = "".equals(dir) ? BIN_DIR : initChoosedWorkDir(dir);
        MTUtils.createDirIfNotExist(getTempDir());
        MTUtils.createDirIfNotExist(getBuildDir());
        MTUtils.createDirIfNotExist(getScanResultDir());
        MTUtils.createDirIfNotExist(getAnalysisDir());
    }

    public static String getApktoolPath() {
        return BIN_DIR + "apktool.jar";
    }

    public static String getBundletoolPath() {
        return BIN_DIR + "bundletool.jar";
    }

    public static String getPemJarPath() {
        return BIN_DIR + "pepk.jar";
    }

    public static String getAvidlyKeyStorePath() {
        return BIN_DIR + "company.keystore";
    }

    /**
     * Bare command names, which the system resolves through the PATH when run.
     */
    public static String getAaptPath() {
        return "aapt";
    }

    public static String getLinuxAdbtoolPath() {
        return "adb";
    }

    public static String getWindowsAdbtoolPath() {
        return "adb.exe";
    }
}
