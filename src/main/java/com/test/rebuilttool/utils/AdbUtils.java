/*
 * Wraps adb, aapt, jarsigner and keytool command lines, run through MTUtils, to query and install
 * APKs on a connected device and to sign archives. execAdbCmd prefixes each argument string with
 * the platform's adb path from DirManager and picks the Windows or Mac runner. Several methods
 * read MTUtils.execResult right after a command, so they rely on it holding that command's exit
 * code. Results are parsed from the commands' text output.
 */
package com.test.rebuilttool.utils;

import com.test.rebuilttool.manager.DirManager;

import java.io.File;
import java.util.regex.Pattern;

public class AdbUtils {
    public static boolean isAdbDeviceConnected() {
        // With no device, adb devices prints only its "List of devices attached" header followed
        // by newlines, so any further line means at least one device.
        String devices = execAdbCmd(" devices");
        return !devices.endsWith("attached\n\n") && !devices.endsWith("attached\n");
    }

    public static String getPkgFromApk(String filepath) {
        File file = new File(filepath);
        if (!file.exists()) {
            System.out.println("getPkgFromApk file not exist :" + file.getAbsolutePath());
            return "";
        }
        String result = MTUtils.execCmd(DirManager.getAaptPath() + " dump badging \"" + file.getAbsolutePath() + "\"");
        if (MTUtils.execResult != 0) {
            System.out.println("getPkgFromApk exec result !=0");
            return "";
        }
        int startIndex = result.indexOf("package: name=");
        // "package: name=" is 14 characters, so +15 also skips the opening quote; for example,
        // package: name='com.demo' versionCode=... yields com.demo.
        String sub = result.substring(startIndex + 15);
        return sub.substring(0, sub.indexOf("'"));
    }

    /**
     * Runs aapt dump badging and reports whether its output contains application-debuggable; a
     * missing file or a non-zero exit gives false.
     */
    public static boolean isApkDebuggable(String filepath) {
        File file = new File(filepath);
        if (!file.exists()) {
            return false;
        }
        String result = "";
        if (MTUtils.isWinOS()) {
            result = MTUtils.execOnWindows(DirManager.getAaptPath() + " dump badging \"" + file.getAbsolutePath() + "\"");
        } else {
            result = MTUtils.execOnMac(DirManager.getAaptPath() + " dump badging \"" + file.getAbsolutePath() + "\"");
        }
        if (MTUtils.execResult != 0) {
            return false;
        }

        if (result.contains("application-debuggable")) {
            return true;
        } else {
            return false;
        }
    }

    public static String installRe(String path) {
        // -r replaces an existing install; -t, which lets adb install test-only packages, is added
        // only when aapt reports the APK as debuggable.
        String cmdargs = AdbUtils.isApkDebuggable(path) ? " install -r -t " : " install -r ";
        return AdbUtils.execAdbCmd(cmdargs + "\"" + path + "\"");
    }

    public static String install(String path) {
        String cmdargs = AdbUtils.isApkDebuggable(path) ? " install -t " : " install ";
        return AdbUtils.execAdbCmd(cmdargs + "\"" + path + "\"");
    }

    public static String uninstall(String pkg) {
        return AdbUtils.execAdbCmd("  uninstall " + pkg);
    }

    public static String showRunningpkg() {
        try {
            String cmd = " shell dumpsys window | grep mCurrentFocus";
            String result = execAdbCmd(cmd);
            if ("".equals(result)) {
                return "";
            }
            System.out.println(result);

            // Parses the focused-window line, e.g. mCurrentFocus=Window{1a2b u0
            // com.demo/com.demo.Main}: the text after "u0" is " com.demo/...", and skipping its
            // leading space up to "/" gives com.demo. Any parse exception yields an empty string.
            int startIndex = result.indexOf("u0");
            String sub = result.substring(startIndex + 2);
            String re = sub.substring(1, sub.indexOf("/"));
            System.out.println("\nre" + re);
            return re;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 将前台应用的apk从设备拉取到build目录
     */
    public static String getRunningApkPath() {
        String pkg = AdbUtils.showRunningpkg();
        if ("".equals(pkg)) {
            return "";
        }
        String path = AdbUtils.execAdbCmd(" shell pm path " + pkg);
        System.out.println("apk path in device:" + path);
        if (path.equals("")) {
            return "";
        }
        // pm path prints lines such as package:/data/app/x/base.apk. With newlines turned into
        // spaces, paths[1] runs from the first path up to the next "package" word, and cutting
        // after ".apk" leaves /data/app/x/base.apk.
        path = path.replace("\n", " ");
        String[] paths = path.split(":");
        String destpath = DirManager.getInstance().getBuildDir() + "base.apk";
        File file = new File(destpath);
        if (file.exists()) {
            file.delete();
        }
        path = paths[1];
        path = path.substring(0, path.indexOf(".apk") + 4);

        execAdbCmd(" pull " + path + " " + destpath);

        return file.getAbsolutePath();
    }

    /**
     * 执行adb 命令
     */
    public static String execAdbCmd(String cmd) {
        if (!MTUtils.isWinOS()) {
            return MTUtils.execOnMac(DirManager.getLinuxAdbtoolPath() + cmd);
        } else {
            return MTUtils.execOnWindows(DirManager.getWindowsAdbtoolPath() + cmd);
        }
    }


    /**
     * 给apk重签名
     */
    public static String resignApk(File apkFile, File keystorefile, String keypass, String keystore_pass, String alia) {
        String destpath = "";
        if (apkFile.getName().endsWith(".apk")) {
            // The output sits beside the input, e.g. app.apk becomes appsigned.apk and game.aab
            // becomes gamesigned.aab; an existing output is deleted first.
            destpath = apkFile.getParent() + File.separator + apkFile.getName().replace(".apk", "signed.apk");
        } else if (apkFile.getName().endsWith(".aab")) {
            destpath = apkFile.getParent() + File.separator + apkFile.getName().replace(".aab", "signed.aab");
        }

        File file = new File(destpath);
        if (file.exists()) {
            file.delete();
        }
        String cmd = "jarsigner -verbose -digestalg SHA1 -keystore \"" + keystorefile.getAbsolutePath() + "\" -keypass "
                + keypass + " -storepass " + keystore_pass + " -signedjar \"" + destpath + "\" "
                + " \"" + apkFile.getAbsolutePath() + "\" " + alia;
        return MTUtils.execCmd(cmd);
    }

    public static String signWithAvidlyKeyStore(File apk) {
        return resignApk(apk, new File(DirManager.getAvidlyKeyStorePath()), "KEYSTORE_PASSWORD", "KEYSTORE_PASSWORD", "key");
    }

    public static String checkSign(File rsafile) {
        // Prints the certificate in a signature block file as text, which the fingerprint check
        // below can test.
        return MTUtils.execCmd("keytool -printcert -file " + "\"" + rsafile.getAbsolutePath() + "\"");
    }

    /**
     * 是否是我们签名
     */
    public static boolean isAvidlySigned(String result) {
        // True only if the text contains both fixed fingerprints, the SHA1 one and the SHA256 one.
        if (result.contains("SHA1: 7F:DA:5B:68:33:3A:B7:27:36:42:2B:A9:FD:A5:BA:61:10:09:C9:D7")
                && result.contains("SHA256: 78:6B:55:83:44:E7:54:C7:AA:16:DF:91:A1:9B:BD:E4:49:8E:2D:17:79:71:E0:B9:C3:43:EE:B7:DD:CA:EB:1D")) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Only builds the command string for the pem jar and leaves running it to the caller; the
     * output path and key come from the arguments, and the keystore and alias are fixed.
     */
    public static String getpemCmd(String encryptionKey, String outpath) {
        String cmd = "java -jar \"" + DirManager.getPemJarPath()
                + "\" --keystore=\"" + DirManager.getAvidlyKeyStorePath() + "\" --alias=key " +
                "--output=\"" + outpath
                + "\" --encryptionkey=" + encryptionKey;
        return cmd;
    }

    public static String clearCache(String pkg) {
        return execAdbCmd(" shell pm clear " + pkg);
    }

    /**
     * Returns false on a non-zero exit or on empty output.
     */
    public static boolean isPkgInstalled(String pkg) {
        String res = execAdbCmd(" shell pm list packages");
        System.out.println("isntalled packages :" + res);
        if (MTUtils.execResult != 0) {
            return false;
        }
        if ("".equals(res)) {
            return false;
        }
        // The multiline pattern must match a whole line, and Pattern.quote makes dots literal, so
        // com.demo matches package:com.demo but not package:com.demo2 or package:comXdemo.
        return Pattern.compile("(?m)^package:" + Pattern.quote(pkg) + "$").matcher(res).find();
    }
}
