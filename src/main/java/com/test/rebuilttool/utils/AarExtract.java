/*
 * Extracts the entries of a zip-format archive into a destination directory, with an optional
 * NodeFilter choosing which entries to write and being told after each one is written. open() must
 * be called first to set the archive. For .ipa archives, ".app/" path segments are renamed to
 * "_app/" before filtering and writing. Each entry path is checked so that it stays inside the
 * destination.
 */
package com.test.rebuilttool.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

public class AarExtract {

    private ZipOutputStream zipOutputStream;
    File zipFile;
    boolean isIpaFile = false;

    public void open(String file) {
        zipFile = new File(file);
        isIpaFile = zipFile.getName().endsWith(".ipa");
    }

    public void open(File file) {
        zipFile = file;
        isIpaFile = file.getName().endsWith(".ipa");
    }

    public void extractTo(String destDir, NodeFilter filter) throws IOException {
        ZipFile war = new ZipFile(zipFile);
        try {
            Enumeration<? extends ZipEntry> entries = war.entries();
            while (entries.hasMoreElements()) {
                ZipEntry e = entries.nextElement();
                String name = e.getName();
                // Directory entries are skipped; parent folders are created on demand when a file
                // beneath them is written.
                if (e.isDirectory()) {
                    continue;
                }
                if (isIpaFile && name.contains(".app/")) {
                    // For example, Payload/Demo.app/Info.plist becomes
                    // Payload/Demo_app/Info.plist, and the filter sees the renamed path.
                    name = name.replace(".app/", "_app/");
                }
                if (filter != null) {
                    if (!filter.accept(name)) {
                        continue;
                    }
                }
                copyNodeTo(war.getInputStream(e), destDir, name);
                if (null != filter) {
                    filter.afterCopyNode(name); // 解压后引用操作
                }
            }
        } finally {
            war.close();
        }
    }

    private void copyNodeTo(InputStream input, String destDir, String node) throws IOException {
        Path nodePath = Paths.get(node).normalize();
        // Rejects an entry whose normalized path is absolute or climbs out; for example, a/../../x
        // normalizes to ../x and throws. The input stream is closed before throwing.
        if (nodePath.getRoot() != null || nodePath.startsWith("..")) {
            input.close();
            throw new IOException("Zip entry outside of target dir: " + node);
        }
        File file = new File(destDir);
        if (!file.exists()) {
            file.mkdirs();
        }
        file = new File(file, node);
        if (!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }
        FileOutputStream output = new FileOutputStream(file);
        try {
            // Copies in 4 KiB chunks; both streams are closed in finally, even if a write fails.
            byte[] BUFFER = new byte[1024 * 4];
            int bytesRead = 0;
            while ((bytesRead = input.read(BUFFER)) != -1) {
                output.write(BUFFER, 0, bytesRead);
            }
        } finally {
            output.close();
            input.close();
        }
    }

    /**
     * accept decides for each entry path whether to write it. afterCopyNode runs only after that
     * entry has been written, and an IOException it throws propagates out of extractTo and ends
     * the extraction.
     */
    public static interface NodeFilter {

        boolean accept(String node);

        void afterCopyNode(String node) throws IOException;

    }

}
