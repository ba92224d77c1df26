/*
 * Turns an Android app package into a debug build. rebuildDebugApk decodes the package with
 * ApkDecoder into a temp directory and copies prepared smali code into a new smali_classes
 * directory. It then rewrites AndroidManifest.xml and res/values/styles.xml, runs the apktool
 * build command and runs jarsigner as external processes. The manifest rewrite removes the
 * original launcher intent lines, records the original launcher class in a meta-data entry and
 * appends debug activities, one of which becomes the new launcher; those activities use the
 * MTAppTheme style that the styles rewrite adds. Every step reports through logInfo, and each
 * external command's success is read afterwards from the shared MTUtils.execResult.
 */
package com.test.rebuilttool.androidRebuild;

import brut.androlib.AndrolibException;
import brut.androlib.ApkDecoder;
import brut.directory.DirectoryException;

import com.test.rebuilttool.listener.MainLoggerListener;
import com.test.rebuilttool.manager.DirManager;
import com.test.rebuilttool.utils.MTUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Objects;

public class ReBuildHelper {
    /**
     * Eagerly created singleton; its only instance state is the optional log listener.
     */
    private static final ReBuildHelper ourInstance = new ReBuildHelper();
    /**
     * Folder under the work directory that holds the debug smali code copied into each rebuilt
     * app.
     */
    public final static String SMALIFILE_NAME = "debugsmalis-v3.6";

    public static ReBuildHelper getInstance() {
        return ourInstance;
    }

    /**
     * Receiver for progress messages; while it is null, logInfo drops them.
     */
    private MainLoggerListener mainLoggerListener;

    private ReBuildHelper() {
    }

    public String getDebugManifestStr() {
        return "<activity android:name=\"com.miaotao.mopub_android_demo.actys.MTDebugActivity\" android:theme=\"@style/MTAppTheme\" >\n" +
                "            <intent-filter>\n" +
                "                <action android:name=\"android.intent.action.MAIN\" />\n" +
                "\n" +
                "                <category android:name=\"android.intent.category.LAUNCHER\" />\n" +
                "            </intent-filter>\n" +
                "        </activity>\n" +
                "        <activity android:name=\"com.miaotao.mopub_android_demo.actys.MTAdUnionActivity\" android:theme=\"@style/MTAppTheme\"/>\n" +
                " \n" +
                "\n" +
                "         <activity android:name=\"com.miaotao.mopub_android_demo.actys.MTCheckInfoActivity\" android:theme=\"@style/MTAppTheme\"/>\n" +
                "\t\t<activity android:name=\"com.miaotao.mopub_android_demo.actys.MTBannerActivity\" android:theme=\"@style/MTAppTheme\"/>\n" +
                "        <activity android:name=\"com.miaotao.mopub_android_demo.actys.MTTestGameUnitActivity\" android:theme=\"@style/MTAppTheme\"/>" +
                "";
    }

    /**
     * Reads the whole manifest into memory before deleting it, so reWriteManifest can write a
     * fresh file; if nothing was read (missing file, empty file or read error), the file is left
     * as is and only an error is logged.
     */
    public void updateManifest(String originPath) {
        ReBuildHelper.getInstance().logInfo("update Manifest...");
        ArrayList<String> lines = new ArrayList<String>();
        try {
            //读取文本文件数据
            InputStream is = new FileInputStream(originPath);
            BufferedReader reader = new BufferedReader(new InputStreamReader(is));
            //按行循环读取数据
            String str = null;
            while ((str = reader.readLine()) != null) {
                lines.add(str);
            }
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (lines.size() > 0) {
            File file = new File(originPath);
            file.delete();
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            file = new File(originPath);
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // The in-memory list is handed over and gets emptied and refilled by reWriteManifest.
            reWriteManifest(lines, originPath);
        } else {
            ReBuildHelper.getInstance().logInfo("read manifest error");
        }
    }

    /**
     * Copies lines up to </application>, dropping every MAIN and LAUNCHER line, then appends the
     * original-launcher meta-data, the debug activities and its own closing tags. A MAIN line at
     * index 2 or later is required, because the activity name is looked up two or three lines
     * above it.
     */
    public void reWriteManifest(ArrayList<String> list, String path) {
        try {

            //替换intent-filter 为 向SDK方向跳转
            OutputStream ot = new FileOutputStream(path);
            final BufferedWriter br = new BufferedWriter(new OutputStreamWriter(ot));
            int originNameNumber = 0;
            for (int i = 0; i < list.size(); i++) {
                String line = list.get(i);
                if (line.contains("android.intent.action.MAIN")) {
                    // Keeps the index of the last MAIN line seen; that line is not written.
                    originNameNumber = i;
                } else if (line.contains("android.intent.category.LAUNCHER")) {
                    // ignore
                } else if (line.contains("</application>")) {
                    // Neither this line nor anything after it is copied; the closing tags are
                    // written at the end instead.
                    break;
                } else {
                    br.write(line + '\n');
                }
            }

            // 找出原有的启动activity的名字
            // 这里有可能有 intent-filter 所以减2土 intent-filter 得减3
            if (list.get(originNameNumber - 2).contains("intent-filter")){
                originNameNumber = originNameNumber - 3;
            }else {
                originNameNumber = originNameNumber-2;
            }
            String originNameLine = list.get(originNameNumber);
            int startIndex = originNameLine.indexOf("name=");
            // The offset 6 skips name=" (five characters plus the quote); for <activity
            // android:name="a.b.Main"> the name becomes a.b.Main.
            String sub = originNameLine.substring(startIndex + 6);
            String name = sub.substring(0, sub.indexOf("\""));
            logInfo("launcher name :" + name);

            // 向Manifest中加入接合的方法
            list.clear();
            // Records the original launcher class so the debug activities can still point to it
            // after the launcher lines are gone.
            String s = "<meta-data\n" +
                    "            android:name=\"mopub_debug_orign_launcher\"\n" +
                    "            android:value=\""+name+"\" />";
            list.add(s);
            list.add(getDebugManifestStr());
            // Replaces the closing tags that the copy loop dropped at </application>.
            list.add("    </application>\n" +
                    "</manifest>");

            for (String l : list) {
                br.write(l+'\n');
            }

            br.flush();
            br.close();
        } catch (IOException e) {
            // Write failures surface as unchecked exceptions, unlike the read step in
            // updateManifest, which only prints them.
            throw new RuntimeException(e);
        }
    }

    /**
     * @param srcDir 反编译后的目录
     * @param outfile 输出的 apk
     */
    public String rebuilt(File srcDir, File outfile) {
        // Runs the apktool build on a decoded directory, deleting any earlier output first so a
        // stale package is not left behind.
        ReBuildHelper.getInstance().logInfo("rebuilt...");
        if (outfile.exists()) {
            ReBuildHelper.getInstance().logInfo("delete old same name file...");
            outfile.delete();
        }
        // Paths are quoted so spaces survive; -f forces a full rebuild of the decoded sources.
        String cmd = "java -jar \"" + DirManager.getApktoolPath() + "\" b \"" + srcDir + "\" -o \"" + outfile + "\" -f";
        String res = "";
        if (MTUtils.isWinOS()) {
            res = MTUtils.execOnWindows(cmd);
        } else {
            // A null result from the non-Windows runner throws NullPointerException here.
            res = Objects.requireNonNull(MTUtils.execOnMac(cmd));
        }

        // Returns the command's text output only; the caller judges success from
        // MTUtils.execResult.
        return res;
    }

    /**
     * Set before rebuildDebugApk to see progress; passing null silences logInfo.
     */
    public void setMainLoggerListener(MainLoggerListener mainLoggerListener) {
        this.mainLoggerListener = mainLoggerListener;
    }

    /**
     * Copies resPath into the next free smali_classesN directory under path so the app gets an
     * extra dex; a path that can't be listed is treated as empty.
     */
    public void insertIntoDex(String path, String resPath) {
        logInfo("insertIntoDex...to " + path);
        File file = new File(path);
        File[] files = file.listFiles();
        if (files == null) {
            files = new File[]{};
        }
        //获得dex个数
        int dexcount = 0;
        for (File f : files) {
            if (f.isDirectory() && f.getName().contains("smali_classes")) {
                dexcount++;
            }
        }
        // Adds one for the base smali directory, which has no number.
        dexcount += 1;

        logInfo("dexcount :" + dexcount);
       
            // Example: smali, smali_classes2 and smali_classes3 give a count of 2, plus 1 is 3, so
            // the copy goes to smali_classes4; this assumes the numbers run without gaps.
            String destPath = path + File.separator + "smali_classes" + (dexcount + 1);

       MTUtils.createDirIfNotExist(destPath);
        //复制文件夹到新的 smali_classes 目录下
        try {
            logInfo("copy start");
            MTUtils.copyFolder(new File(resPath) , new File(destPath));
            logInfo("copy end");
        } catch (IOException e) {
            // A failed copy is only printed, so the rebuild goes on without the inserted code.
            e.printStackTrace();
        }
    }


    private String getDebugSmalisPath() {
        // Joined without a separator, so the work directory string must end with one.
        return DirManager.getInstance().getWorkDir()+ SMALIFILE_NAME;
    }

    /**
     * Forwards to the listener when one is set, otherwise does nothing.
     */
    public void logInfo(final String msg) {
        if (mainLoggerListener != null) {
            mainLoggerListener.updateLog(msg);
        }
    }

    /**
     * Signs the package in place with the keystore from DirManager under the alias debug.keystore.
     */
    public String sign(File file) {
        ReBuildHelper.getInstance().logInfo("sign...");
        String path = file.getAbsolutePath();
        String keystore = DirManager.getInstance().getKeyStorePath();
        String cmd = "jarsigner -verbose -sigalg SHA1withRSA -digestalg SHA1 -keystore \"" + keystore + "\" -storepass 123456 \"" +
                path + "\" debug.keystore";
        // Success is read from MTUtils.execResult by the caller, right after this returns.
        String res = MTUtils.execCmd(cmd);
        ReBuildHelper.getInstance().logInfo("sign end");
        return res;
    }

    /**
     * Same read, delete and re-create flow as updateManifest, applied to styles.xml.
     */
    public void updateRes(String originPath) {
        ReBuildHelper.getInstance().logInfo("updateRes...");
        ArrayList<String> lines = new ArrayList<String>();
        try {
            //读取文本文件数据
            InputStream is = new FileInputStream(originPath);
            BufferedReader reader = new BufferedReader(new InputStreamReader(is));
            //按行循环读取数据
            String str = null;
            while ((str = reader.readLine()) != null) {
                lines.add(str);
            }
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (lines.size() > 0) {
            File file = new File(originPath);
            file.delete();
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            file = new File(originPath);
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
            reWriteRes(lines, originPath);
        } else {
            ReBuildHelper.getInstance().logInfo("read style.xml error");
        }
    }

    /**
     * Inserts the MTAppTheme style right after the first two lines; with fewer than two lines, add
     * throws IndexOutOfBoundsException. The inserted strings already end in a newline, so each is
     * followed by a blank line.
     */
    public void reWriteRes(ArrayList<String> list, String path) {
        try {
            list.add(2, "    <style name=\"MTAppTheme\" parent=\"@style/Theme.AppCompat.Light.DarkActionBar\">\n");
            list.add(3, "    </style>\n");
            OutputStream ot = new FileOutputStream(path);
            final BufferedWriter br = new BufferedWriter(new OutputStreamWriter(ot));
            for (int i = 0; i < list.size(); i++) {
                String line = list.get(i);
                br.write(line + '\n');
            }
            br.flush();
            br.close();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Runs the whole pipeline in order: decode, insert smali, rewrite manifest, rewrite styles,
     * build, sign. Returns the signed package's absolute path, or null when the build or signing
     * command reports a non-zero exit code.
     */
    public String rebuildDebugApk(File inFile) throws AndrolibException, IOException, DirectoryException {
        String name = inFile.getName();
        // Drops a four-character suffix, assumed to be .apk.
        String originName = name.substring(0, name.length() - 4);
        // Strips whitespace, quotes and shell metacharacters because the name ends up in command
        // lines; for example "My App (1).apk" becomes MyApp1.
        originName = originName.replaceAll("[\\s\"'`$&|;<>()^%!\\\\]", "");

        // 反编译 apk
        String destPath = DirManager.getInstance().getTempDir()  + originName;
        // The temp directory string must end with a separator, since the name is appended
        // directly.
        File destFile = new File(destPath);
        if (destFile.exists()) {
            logInfo("deleteDir existed ... " + destFile);
            MTUtils.deleteDir(destFile);
        }

        ApkDecoder apkDecoder = new ApkDecoder();
        logInfo("decode start... ");
        apkDecoder.setOutDir(destFile);
        apkDecoder.setApkFile(inFile);
        apkDecoder.decode();
        logInfo("decode end... ");

        //  insert debug dex2
        insertIntoDex(destPath, getDebugSmalisPath() + File.separator +"com");

        //  update Manifest
        updateManifest(destPath + File.separator + "AndroidManifest.xml");

        // update res
        updateRes(destPath + File.separator + "res" + File.separator + "values" + File.separator + "styles.xml");

        //  cp build .apk
        File rebuiltFile = new File(DirManager.getInstance().getBuildDir() + originName + "_test.apk");
        // The output is named after the cleaned name plus _test.apk, e.g. MyApp1_test.apk in the
        // build directory.
        if (rebuiltFile.exists()) {
            logInfo("delete exist apk");
            rebuiltFile.delete();
        }
        String res = rebuilt(destFile, rebuiltFile);
        // execResult is shared static state set by the last command, so it has to be checked
        // before the next command runs.
        if(MTUtils.execResult != 0){
            logInfo("rebuild apk failed ,exec cmd exit code:"+MTUtils.execResult);
            logInfo("rebuild apk failed ,result:"+res);
            return null;
        }
        //  sign
        String res2 = sign(rebuiltFile);
        if(MTUtils.execResult != 0){
            logInfo("resing apk failed ,exec cmd exit code:"+MTUtils.execResult);
            logInfo("resing apk failed ,result:"+res2);
            return null;
        }
        logInfo("finished!");
        logInfo("debug apk path :" + rebuiltFile);
        return rebuiltFile.getAbsolutePath();
    }


    private void updateRecyclerView(String destPath) {
        if (!hasRecyclerView(destPath)){
            logInfo("insert recyclerView...");
            File res = new File(DirManager.getInstance().getRecycleViewResPath());
            if (!res.exists()) {
                logInfo("recyclerView res not exist");
                throw new RuntimeException("recyclerView res not exist");
            }
            insertIntoDex(destPath , DirManager.getInstance().getRecycleViewResPath());
        }else {
            logInfo("has recyclerView");
        }
    }

    /**
     * Looks in every top-level directory whose name contains smali for an androidx/recyclerview
     * directory; requireNonNull throws if destPath can't be listed.
     */
    private boolean hasRecyclerView(String destPath) {
        File destdir = new File(destPath);
        for (File f : Objects.requireNonNull(destdir.listFiles())) {
            if (f.getName().contains("smali") && f.isDirectory()){
                String path = f.getAbsolutePath()+File.separator+"androidx"+File.separator+"recyclerview";
                File file = new File(path);
                if (file.exists()&&file.isDirectory()){
                    return true;
                }
            }
        }
        return false;
    }
}
