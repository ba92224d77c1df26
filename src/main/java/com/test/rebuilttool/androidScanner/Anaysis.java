/*
 * Compares dotted version strings number by number, so 5.10 counts as newer than 5.2.
 */
package com.test.rebuilttool.androidScanner;

import com.test.rebuilttool.beans.AndroidScanKeyWord;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Anaysis {

    /**
     * @param fileList 需要判断的路径集合
     * @param keyWord  关键字类
     * @return 结果
     */
    public static Map<String, List<String>> anaysis(List<String> fileList, AndroidScanKeyWord keyWord) {
        return new HashMap<>();
    }

    // ver >= minVer 时返回 true
    public static boolean isVerValid(String minVer, String ver) {
        // Empty strings or a null ver give false.
        if ("".equals(minVer) || "".equals(ver) || ver == null) {
            return false;
        }
        String[] minvers = minVer.split("\\.");
        String[] vers = ver.split("\\.");
        // Pads ver with zeros when it has fewer parts than minVer; for example ver 5.13 against
        // 5.13.0 becomes 5.13.0. and splits to 5, 13, 0.
        if (minvers.length > vers.length) {
            int d = minvers.length - vers.length;
            StringBuilder stringBuilder = new StringBuilder();
            for (String s : vers) {
                stringBuilder.append(s).append(".");
            }
            for (int i = 0; i < d; i++) {
                stringBuilder.append("0").append(".");
            }
            ver = stringBuilder.toString();
            if ("".equals(ver)) {
                return false;
            }
            vers = ver.split("\\.");
        }
        // The first differing part decides; parts of ver beyond minVer's length are ignored, and
        // equal versions return true.
        for (int i = 0 ; i< vers.length ; i++) {
            // A non-numeric part such as 1-beta throws NumberFormatException.
            int v = Integer.valueOf(vers[i]);
            if (i<minvers.length){
                int minv = Integer.valueOf(minvers[i]);
                if (v < minv) {
                    return false;
                } else if (v > minv) {
                    return true;
                }
            }
        }
        return true;
    }
}
