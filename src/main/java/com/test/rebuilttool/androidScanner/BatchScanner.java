/*
 * Gathers package names of scanned apps, then sorts them into one report by the version of one
 * fixed ad SDK. addPkgs records each name once; analysisResult reads each package's result file
 * from the scan result directory, extracts tagged values, sorts the package into a valid or
 * violating group and writes both to a new timestamped file in the analysis directory. onEnd
 * empties the list for the next batch.
 */
package com.test.rebuilttool.androidScanner;

import com.test.rebuilttool.manager.DirManager;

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

public class BatchScanner {
    private static final BatchScanner ourInstance = new BatchScanner();
    /**
     * Insertion-ordered and without duplicates; each name is also a result file name under the
     * scan result directory.
     */
    private ArrayList<String> pkgs = new ArrayList<>();
    String resultPath;

    public static BatchScanner getInstance() {
        return ourInstance;
    }

    private BatchScanner() {
    }

    /**
     * Synchronized so threads can add names concurrently; a repeated name is ignored.
     */
    public synchronized void addPkgs(String pkg) {
        if (pkgs == null) {
            pkgs = new ArrayList<>();
        }
        if (!pkgs.contains(pkg)) {
            pkgs.add(pkg);
        }
    }

    public void onEnd() {
        if (pkgs != null) {
            pkgs.clear();
        }
    }

    public void analysisResult() {
        ArrayList<String> validArr = new ArrayList<>();
        ArrayList<String> invalidArr = new ArrayList<>();

        validArr.add("\n正常vungle版本");
        invalidArr.add("违规vungle版本");

        // result file is created in the analysis dir
        String dir = DirManager.getInstance().getScanResultDir();
        // Kept for getResultFilePath until the next analysis.
        resultPath = DirManager.getInstance().getAnalysisDir() + "result_" + System.currentTimeMillis();
        for (String pkg : pkgs) {
            File file = new File(dir + pkg);
            String vungleVer = readAttrFromFile(file, AndroidAdConst.getVerTagFromNet("vungle"));
            String net = readAttrFromFile(file, "net_type");
            String netver = readAttrFromFile(file, AndroidAdConst.getVerTagFromNet(net));
            boolean isValid = checkVungleVer(vungleVer);
            // A missing or empty version, or the not-integrated marker, counts as valid and is
            // reported as not integrated.
            if(vungleVer.equals("") || vungleVer.equals("未接入")){
                isValid = true;
                vungleVer = "未接入";
            }
            if (isValid) {
                validArr.add("net:" + net + ":" + netver + "    vungle:" + vungleVer + "    pkg:" + pkg);
            }else {
                invalidArr.add("net:" + net + ":" + netver + "    vungle:" + vungleVer + "    pkg:" + pkg);
            }
        }
        // Starting from an empty file, the two writes hold only this run's lines: violating group
        // first, then the valid one, whose header's leading newline leaves a blank line between
        // groups.
        File file = new File(resultPath);
        if(file.exists()){
            file.delete();
        }
        try {
            file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        writeResult(file, invalidArr);
        writeResult(file, validArr);
    }

    public String getResultFilePath(){
        return  resultPath;
    }

    /**
     * Compares the first two dot-separated parts with 6.5: "6.5.1" and "7.0" pass, "6.4" fails,
     * "6" fails with one part, and non-numeric parts fail after printing the exception.
     */
    private boolean checkVungleVer(String ver) {
        String []vers = ver.split("\\.");

        if(vers.length >=2) {

            try {
                int v1 = Integer.valueOf(vers[0]);
                int v2 = Integer.valueOf(vers[1]);
                // valid from 6.5 onwards
                if (v1 > 6 || (v1 == 6 && v2 >= 5)) {
                    return true;
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Appends by rereading the whole file, adding the new lines and rewriting everything; if the
     * read fails, only the new lines are written.
     */
    private void writeResult(File file, ArrayList<String> list) {
        try {
            ArrayList<String> lines = new ArrayList<>();
            InputStream inputStream;
            try {
                inputStream = new FileInputStream(file.getAbsolutePath());
                BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
                String line = null;
                while ((line = reader.readLine()) != null) {
                    lines.add(line);
                }
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            lines.addAll(list);
            OutputStream outputStream = new FileOutputStream(file.getAbsolutePath());
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(outputStream));
            for (String line : lines) {
                writer.write(line + "\n");
            }
            writer.flush();
            writer.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the untrimmed text after the colon on the first line containing the tag, e.g.
     * "net_type:abc" gives "abc"; a line not splitting into exactly two parts, a missing file or
     * no match gives "".
     */
    private String readAttrFromFile(File file, String tag) {
        if (!file.exists())
            return "";
        try (InputStream inputStream = new FileInputStream(file.getAbsolutePath())) {
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
            String line = null;
            while ((line = reader.readLine()) != null) {
                if (line.contains(tag)) {
                    String[] strings = line.split(":");
                    if (strings.length != 2)
                        return "";
                    return strings[1];
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }
}
