/*
 * Builds fixture APKs for the tests: source() copies the demo tree into a fresh temporary
 * directory, write() and smali() add or replace files in that copy, and build() runs apktool on it
 * and fails the test if apktool exits nonzero. Calls go in that order: source first, then any
 * edits, then build.
 */
package com.test.rebuilttool;

import com.test.rebuilttool.manager.DirManager;
import com.test.rebuilttool.utils.MTUtils;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;

/**
 * Small APKs for the tests, built with apktool from src/test/resources/demo.
 */
public class ApkFixture {

    /**
     * Each call gets its own temporary directory, so edits made by one test never reach another.
     * The returned folder sits inside that directory, so build() puts the APK beside it.
     */
    public static File source() throws IOException {
        File dir = Files.createTempDirectory("fixture").toFile();
        MTUtils.copyFolder(new File("src/test/resources/demo"), dir);
        return new File(dir, "demo");
    }

    public static void write(File dir, String path, String text) throws IOException {
        File file = new File(dir, path);
        // Parent folders are created first so nested paths such as lib/arm64-v8a/libgame.so can be
        // written.
        file.getParentFile().mkdirs();
        MTUtils.overriteContentToFile(file, text);
    }

    /** A smali class whose only quoted dotted number is the version. */
    public static void smali(File dir, String smaliDir, String className, String version) throws IOException {
        // The slash-separated class name gives both the file path and the type descriptor. For
        // example, smaliDir smali_classes2 and className com/vungle/warren/BuildConfig give
        // smali_classes2/com/vungle/warren/BuildConfig.smali declaring
        // Lcom/vungle/warren/BuildConfig;.
        write(dir, smaliDir + "/" + className + ".smali", ".class public L" + className + ";\n.super Ljava/lang/Object;\n"
                + ".field public static final VERSION_NAME:Ljava/lang/String; = \"" + version + "\"\n");
    }

    public static File build(File source, String apkName) {
        File apk = new File(source.getParentFile(), apkName);
        // Both paths are quoted so that spaces in them survive the command line.
        String res = MTUtils.execCmd("java -jar " + DirManager.getApktoolPath() + " b \"" + source + "\" -o \"" + apk + "\"");
        // The command output is the assertion message, so a failed apktool build shows why;
        // execResult holds the exit code of the last command.
        assertEquals(res, 0, MTUtils.execResult);
        return apk;
    }
}
