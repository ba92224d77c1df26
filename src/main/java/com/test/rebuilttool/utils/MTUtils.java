/*
 * Static helpers for running shell commands, copying and deleting file trees, and reading and
 * writing UTF-8 files of "key:value" lines. exec stores each command's exit code in the public
 * static execResult, so callers read it right after the command they ran. All commands from every
 * thread share that one field.
 */
package com.test.rebuilttool.utils;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MTUtils {
    /**
     * 最近一次执行命令的退出码
     */
    public static int execResult = 0;

    public static boolean isWinOS() {
        // Any OS whose name starts with "win", in any letter case, counts as Windows.
        return System.getProperty("os.name").toLowerCase().startsWith("win");
    }

    public static String execOnMac(String cmd) {
        return exec(new String[]{"/bin/sh", "-c", cmd});
    }

    public static String execOnWindows(String cmd) {
        return exec(new String[]{"cmd", "/c", cmd});
    }

    public static String execCmd(String cmd) {
        // Every OS that is not Windows goes through /bin/sh.
        return isWinOS() ? execOnWindows(cmd) : execOnMac(cmd);
    }

    /**
     * 返回命令的输出（含错误输出），退出码保存在 execResult
     */
    private static String exec(String[] cmd) {
        try {
            // Error output is merged into standard output, so draining one stream to its end
            // before waitFor keeps the child from blocking on a full pipe.
            Process process = new ProcessBuilder(cmd).redirectErrorStream(true).start();
            InputStream is = process.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int len;
            while ((len = is.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            execResult = process.waitFor();
            return out.toString("UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            // A failure to start or read sets -1 and returns the exception text, so callers that
            // log the output show the error.
            execResult = -1;
            return e.toString();
        }
    }

    public static void createDirIfNotExist(String path) {
        File file = new File(path);
        if (!file.exists()) {
            // Creates any missing parent folders; the result is not checked.
            file.mkdirs();
        }
    }

    /**
     * 把 src（文件或目录）复制到 destDir 目录下
     */
    public static void copyFolder(File src, File destDir) throws IOException {
        if (!src.exists()) {
            throw new IOException("not exist: " + src.getAbsolutePath());
        }
        // src becomes a child of destDir: copying /bin/smali_x into /work yields /work/smali_x/…,
        // and existing files are overwritten.
        File dest = new File(destDir, src.getName());
        if (src.isDirectory()) {
            dest.mkdirs();
            for (File f : src.listFiles()) {
                copyFolder(f, dest);
            }
        } else {
            Files.copy(src.toPath(), dest.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
    }

    /**
     * 删除文件或目录
     */
    public static boolean deleteDir(File file) {
        // Deletes depth-first, since a folder can only be removed once empty. The result reflects
        // only the top entry, so a missing file gives false.
        File[] files = file.listFiles();
        if (files != null) {
            for (File f : files) {
                deleteDir(f);
            }
        }
        return file.delete();
    }

    public static boolean overriteContentToFile(File file, String content) {
        try {
            // Truncates any existing file; an IOException is printed and gives false.
            Writer writer = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
            writer.write(content);
            writer.close();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    private static List<String> readLines(File file) throws IOException {
        List<String> lines = new ArrayList<>();
        BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
        String line;
        while ((line = reader.readLine()) != null) {
            lines.add(line);
        }
        reader.close();
        return lines;
    }

    /**
     * 读取 "key:value" 行中 key 对应的值，没有时返回 ""
     */
    public static String readAttrFromFile(File file, String tag) {
        try {
            for (String line : readLines(file)) {
                // Returns the rest of the first matching line: tag "net_type" on "net_type:abc"
                // gives "abc". A missing file or no match gives "".
                if (line.startsWith(tag + ":")) {
                    return line.substring(tag.length() + 1);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 以 "key:value" 行写入，文件中已有的其他 key 保留
     */
    public static void writeVerToFile(File file, Map<String, String> map) throws IOException {
        // Keeps the existing keys in file order, lets entries in map replace them, and appends new
        // keys. File "a:1\nb:2" with map {b:3, c:4} becomes "a:1\nb:3\nc:4\n".
        Map<String, String> all = new LinkedHashMap<>();
        if (file.exists()) {
            for (String line : readLines(file)) {
                int index = line.indexOf(':');
                // Splits at the first colon, so values may contain colons; lines with no key
                // before a colon are dropped.
                if (index > 0) {
                    all.put(line.substring(0, index), line.substring(index + 1));
                }
            }
        }
        all.putAll(map);
        StringBuilder builder = new StringBuilder();
        for (Map.Entry<String, String> entry : all.entrySet()) {
            builder.append(entry.getKey()).append(':').append(entry.getValue()).append('\n');
        }
        if (!overriteContentToFile(file, builder.toString())) {
            throw new IOException("write error: " + file.getAbsolutePath());
        }
    }

    /**
     * 解压到 dir 下与 zip 同名（去掉 .zip）的目录
     */
    public static void unZipFiles(File zip, String dir) throws IOException {
        AarExtract extract = new AarExtract();
        extract.open(zip);
        // "x.zip" into "/out" goes to "/out/x", with no node filter passed.
        extract.extractTo(dir + File.separator + zip.getName().replace(".zip", ""), null);
    }
}
