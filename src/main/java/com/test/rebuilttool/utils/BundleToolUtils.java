/*
 * Turns an Android App Bundle into a single universal APK. It runs bundletool build-apks in
 * universal mode, renames the resulting .apks archive to .zip, unzips it beside itself and returns
 * the universal.apk path found inside. It also wraps bundletool build-bundle. Working files go
 * under DirManager's temp directory, and the keystore path comes from DirManager.
 */
package com.test.rebuilttool.utils;

import com.test.rebuilttool.manager.DirManager;

import java.io.File;
import java.io.IOException;

public class BundleToolUtils {
    public static String generateApksFromAab(String path) {
        File aabFile = new File(path);
        String apksPath = DirManager.getInstance().getTmpsDir();
        // The timestamp keeps names distinct; for example, game.aab at millis 123 gives
        // game_from_aab_123.apks in the temp directory.
        apksPath += aabFile.getName().replace(".aab", "") + "_from_aab_" + System.currentTimeMillis() + ".apks";
        File file = new File(apksPath);
        if (file.exists() && file.isFile()) {
            boolean result = file.delete();
            if (!result) {
                System.out.println("delete old aab apks result：" + result);
                return null;
            }
        }

        String cmd = "java -Xmx1G -jar \"" + DirManager.getBundletoolPath() + "\" build-apks --bundle=\"" + path
                + "\" --output=\"" + apksPath + "\" --ks=\"" + DirManager.getAvidlyKeyStorePath()
                + "\" --ks-pass=pass:KEYSTORE_PASSWORD --ks-key-alias=key --key-pass=pass:KEYSTORE_PASSWORD --mode=universal";
        String re = MTUtils.execCmd(cmd);
        System.out.println("generateApksFromAab apkspath:" + apksPath);
        System.out.println("generateApksFromAab result:" + re);

        // Returns the expected path even when bundletool failed, so callers must check that the
        // file exists; null comes back only when an old file cannot be deleted.
        return apksPath;
    }

    public static String buildBundle(String zippath, String outaab) {
        return MTUtils.execCmd("java -jar \"" + DirManager.getBundletoolPath() + "\" build-bundle --modules=\"" + zippath
                + "\" --output=\"" + outaab + "\"");
    }

    /**
     * 从aab文件中获取apk文件
     *
     * @param path aab文件路径
     * @return apk文件路径
     */
    public static String getApkPathFromAab(String path) {
        String apksPath = generateApksFromAab(path);
        System.out.println("apks path:" + apksPath);
        if (apksPath == null || apksPath.equals("")) {
            return "";
        }
        File apksFile = new File(apksPath);
        if (!apksFile.exists() || !apksFile.isFile()) {
            return "";
        }
        File zipfile = new File(apksFile.getAbsolutePath().replace(".apks", ".zip"));
        if (zipfile.exists()) {
            System.out.println("delete existed zip file:" + zipfile.getAbsolutePath());
            boolean result = MTUtils.deleteDir(zipfile);
            if (!result) {
                System.out.println("delete existed zip file failed!!");
                return "";
            }
        }
        //rename apks to .zip file
        boolean result = apksFile.renameTo(zipfile);
        System.out.println("result of rename apks to zip:" + result);
        System.out.println("zip file name:" + zipfile.getName());
        //unzip universal.apk
        try {
            MTUtils.unZipFiles(zipfile, zipfile.getParent());
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Expects the unzip to create a folder named after the zip, e.g.
        // game_from_aab_123/universal.apk. The zip itself is then deleted, and a missing
        // universal.apk, including after a failed unzip, gives an empty string.
        String baseApkPath = zipfile.getParent() + File.separator + zipfile.getName().replace(".zip", "") + File.separator + "universal.apk";
        MTUtils.deleteDir(zipfile);
        File file = new File(baseApkPath);
        if (!file.exists()) {
            System.out.println("baseApkPath file not exist" + baseApkPath);
            return "";
        }
        return baseApkPath;
    }
}
