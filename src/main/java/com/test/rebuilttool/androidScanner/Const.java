/*
 * Holds shared constants: a square 720 by 720 frame size and a README help text in Chinese.
 */
package com.test.rebuilttool.androidScanner;

public class Const {
    public static final int FRAME_WIDTH = 720;
    public static final int FRAME_HEIGHT = 720;

    /**
     * Explains each scan-item field: a unique identifier, semicolon-separated key paths (a smali
     * file or a directory in slash or dot form) where any one existing path counts, an optional
     * version file path, semicolon-separated content patterns, and two switches skipping
     * third-party ad or Android system packages, which apply only to content scans.
     */
    public static final String README= "参数说明\n" +
            "1.【标识】：每个扫描项的唯一标识\n" +
            "2.【关键文件路径】：判断是否存在某个目录或文件，用英文分号分隔，\n" +
            "\t路径搜索时，判断存在条件为其中任意一个路径存在即返回。\n" +
            "\t路径格式：\n" +
            "\ta.具体文件 com/xxx/xxx/xxx.smali\n" +
            "\tb.目录路径 com/xxx/xxx/xxx\n" +
            "\t\t\t  com.xxx.xxx.xxx\n" +
            "3.【版本文件路径】：可不填\n" +
            "4.【内容扫描】：只有在内容匹配时可设置，多个内容用英文分号分隔\n" +
            "5.【是否忽略第三方广告包】：内容扫描时忽略第三方广告包，包括：com.\n"+
            "\t\"adcolony\", \"applovin\", \"chartboost\", \"facebook\", \"google\", \"unity3d\",\n " +
            "\t\"vungle\", \"mintegral\", \"mopub\", \"audience_network\",\"ironsource\", \"mss(mssdk)\", \"aly\"\n" +
            "6.【是否忽略Android系统包】：内容扫描时忽略Android系统包，包括：\n" +
            "\t\"android\", \"androidx\", \"kotlin\", \"kotlinx\", \"okhttp3\", \"okio\", \"retrofit2\"\n" +
            "7.忽略选项只在内容扫描时有效，其他扫描模式无作用，内容扫描建议开启\n";
}
