/*
 * Scans one apk for bundled ad SDKs. It reads the package name, decodes the apk with apktool's
 * ApkDecoder into temp/scan_<pkg>, and looks for known marker files under the smali folders.
 * Findings go into the AndroidScanHelper singleton between onStart and onFinished, and onFinished
 * returns the json path. A key:value version file is then merged into scan_result/<pkg>, and the
 * package is registered with BatchScanner for the summary report. Because the helper state is
 * shared, each scan should finish before the next starts, as Main's loop does.
 */
package com.test.rebuilttool.androidScanner;

import brut.androlib.ApkDecoder;

import com.test.rebuilttool.beans.AndroidScanResultBean;
import com.test.rebuilttool.beans.ManifestBean;
import com.test.rebuilttool.listener.MainLoggerListener;
import com.test.rebuilttool.manager.DirManager;
import com.test.rebuilttool.utils.AdbUtils;
import com.test.rebuilttool.utils.MTUtils;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 扫描一个 apk 接入的广告平台：结果 json 由 AndroidScanHelper 保存，版本文件供 BatchScanner 汇总
 */
public class AndroidScanner {
    private static final AndroidScanner ourInstance = new AndroidScanner();
    /**
     * Matches a quoted dotted number of at least two parts: "6.5.1" matches and "7" does not;
     * group 1 holds the number without quotes.
     */
    private static final Pattern VERSION = Pattern.compile("\"(\\d+(\\.\\d+)+)\"");
    /**
     * NETS and NET_PATHS are parallel arrays; finding NET_PATHS[i] selects NETS[i], and earlier
     * entries win.
     */
    private static final String[] NETS = {AndroidAdConst.MOPUB_NET, AndroidAdConst.IronSource_NET,
            AndroidAdConst.MS_NET, AndroidAdConst.UPLTV_NET, AndroidAdConst.OPENUP_NET};
    private static final String[] NET_PATHS = {AndroidAdConst.mopubSdk, AndroidAdConst.ironsourceSdk,
            AndroidAdConst.msSdk, AndroidAdConst.upSdk, AndroidAdConst.openupSdk};

    /**
     * Used without a null check, so it must be set before scan is called.
     */
    private MainLoggerListener loggerListener;

    public static AndroidScanner getInstance() {
        return ourInstance;
    }

    private AndroidScanner() {
    }

    public void setLoggerListener(MainLoggerListener loggerListener) {
        this.loggerListener = loggerListener;
    }

    /**
     * @return 结果 json 路径，没有包名的文件返回 ""
     */
    public String scan(File apk) throws Exception {
        String pkg = AdbUtils.getPkgFromApk(apk.getAbsolutePath());
        // A file with no readable package name is skipped and gives "".
        if ("".equals(pkg)) {
            loggerListener.updateLog("不是有效的apk，跳过: " + apk.getAbsolutePath());
            return "";
        }
        loggerListener.updateLog("scan " + pkg + " ...");
        File dir = new File(DirManager.getInstance().getTempDir() + "scan_" + pkg);
        // Clears the previous decode of the same package, so stale smali cannot produce matches.
        MTUtils.deleteDir(dir);
        ApkDecoder apkDecoder = new ApkDecoder();
        apkDecoder.setOutDir(dir);
        apkDecoder.setApkFile(apk);
        apkDecoder.decode();

        AndroidScanHelper helper = AndroidScanHelper.getInstance();
        helper.onStart();
        helper.setPlatform("android");
        ManifestBean manifestBean = new ManifestBean();
        manifestBean.setPkgName(pkg);
        helper.setManifestBean(manifestBean);

        Map<String, String> vers = new HashMap<>();
        String net = scanMainIntergration(dir, helper.getCurrentResultBean());
        vers.put("net_type", net);
        vers.put(AndroidAdConst.getVerTagFromNet(net), helper.getCurrentResultBean().getMainIntergrationVer());
        // Pre-filled with an empty value, so the version file always has this key; it is replaced
        // only when this tag's key class is found.
        vers.put(AndroidAdConst.getVerTagFromNet(AndroidAdConst.VUNGLE_AD), "");
        for (String tag : AndroidAdConst.getAllAd()) {
            AndroidScanResultBean.SdkInfo sdkInfo = scanAd(dir, tag);
            if (sdkInfo.isKeyClassExisted()) {
                helper.addValidAdInfo(sdkInfo);
                if (tag.equals(AndroidAdConst.VUNGLE_AD)) {
                    vers.put(AndroidAdConst.getVerTagFromNet(tag), sdkInfo.getVerName());
                }
            } else {
                helper.addinvalidAdInfo(sdkInfo);
            }
        }
        Map<String, List<String>> soFiles = new HashMap<>();
        // A missing ABI folder gives an empty list, not null.
        soFiles.put("v7", soNames(new File(dir, "lib" + File.separator + "armeabi-v7a")));
        soFiles.put("v8", soNames(new File(dir, "lib" + File.separator + "arm64-v8a")));
        helper.setSoFiles(soFiles);
        String jsonPath = helper.onFinished();

        // This runs after the json is saved, so a write error here reaches Main's per-file catch
        // even though the json already exists.
        MTUtils.writeVerToFile(new File(DirManager.getInstance().getScanResultDir() + pkg), vers);
        BatchScanner.getInstance().addPkgs(pkg);
        return jsonPath;
    }

    /**
     * Records the first network whose marker file exists, with its version. When none is found,
     * the version is set to "" and the integration name is left untouched.
     */
    private String scanMainIntergration(File dir, AndroidScanResultBean bean) {
        for (int i = 0; i < NETS.length; i++) {
            File file = findInSmali(dir, NET_PATHS[i]);
            if (file != null) {
                bean.setMainIntergration(NETS[i]);
                bean.setMainIntergrationVer(readVersion(file));
                return NETS[i];
            }
        }
        bean.setMainIntergrationVer("");
        return "";
    }

    /**
     * Tries the tag's paths in order. The first existing file marks the key class, and its version
     * comes from the first existing version file for that path, or "" if none exists. When no path
     * exists, the key class flag stays false and the path and version stay unset.
     */
    private AndroidScanResultBean.SdkInfo scanAd(File dir, String tag) {
        AndroidScanResultBean.SdkInfo sdkInfo = new AndroidScanResultBean.SdkInfo();
        sdkInfo.setName(tag);
        for (String path : AndroidAdConst.getNetworkPathFromTag(tag)) {
            File file = findInSmali(dir, path);
            if (file != null) {
                sdkInfo.setKeyClassExisted(true);
                sdkInfo.setFilePath(file.getAbsolutePath());
                sdkInfo.setVerName("");
                for (String verPath : AndroidAdConst.getVerPathFromTag(tag, path)) {
                    File verFile = findInSmali(dir, verPath);
                    if (verFile != null) {
                        sdkInfo.setVerName(readVersion(verFile));
                        break;
                    }
                }
                break;
            }
        }
        return sdkInfo;
    }

    /**
     * 在所有 smali* 目录中查找相对路径
     */
    private File findInSmali(File dir, String path) {
        File[] files = dir.listFiles();
        for (File f : files == null ? new File[0] : files) {
            File file = new File(f, path);
            if (f.isDirectory() && f.getName().startsWith("smali") && file.exists()) {
                return file;
            }
        }
        return null;
    }

    /**
     * 文件中第一个带引号的版本号，如 "6.5.1"
     */
    private String readVersion(File file) {
        try {
            // Reads the whole file as UTF-8 and keeps only the first match, so an earlier quoted
            // "1.0" would win over a later "6.5.1"; any read error gives "".
            Matcher matcher = VERSION.matcher(new String(Files.readAllBytes(file.toPath()), "UTF-8"));
            return matcher.find() ? matcher.group(1) : "";
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Returns the names of the direct children ending in ".so", or an empty list when the folder
     * is absent.
     */
    private List<String> soNames(File dir) {
        List<String> names = new ArrayList<>();
        File[] files = dir.listFiles();
        for (File f : files == null ? new File[0] : files) {
            if (f.getName().endsWith(".so")) {
                names.add(f.getName());
            }
        }
        return names;
    }
}
