/*
 * Builds the Swing window of a tool that rebuilds, re-signs, scans and inspects Android apk and
 * aab files, and sends every action's output to one log text area. The constructor prepares the
 * work directory, can purge day-old build and temp entries, and lays out the buttons. It then
 * registers itself as the log listener of the rebuild and scan singletons, so their messages reach
 * the same area. File buttons open a chooser on the event thread and run their job on a new
 * thread, and updateLog hands each message back to the event thread. Several actions judge success
 * from MTUtils.execResult, the exit code of the last command run.
 */
package com.test.rebuilttool;

import com.test.rebuilttool.androidRebuild.ReBuildHelper;
import com.test.rebuilttool.androidScanner.AndroidScanHelper;
import com.test.rebuilttool.androidScanner.AndroidScanner;
import com.test.rebuilttool.androidScanner.BatchScanner;
import com.test.rebuilttool.androidScanner.ColorConst;
import com.test.rebuilttool.androidScanner.Const;
import com.test.rebuilttool.listener.MainLoggerListener;
import com.test.rebuilttool.manager.DirManager;
import com.test.rebuilttool.settings.Settings;
import com.test.rebuilttool.utils.AarExtract;
import com.test.rebuilttool.utils.AdbUtils;
import com.test.rebuilttool.utils.BundleToolUtils;
import com.test.rebuilttool.utils.MTUtils;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.swing.filechooser.FileSystemView;

/**
 * 程序入口：主界面
 */
public class Main implements MainLoggerListener {
    /**
     * 86,400,000 ms; at startup, top-level entries last modified earlier than this are deleted.
     */
    private static final long DAY_MILLIS = 24 * 60 * 60 * 1000L;
    private static final int BUTTON_WIDTH = 120;
    private static final int BUTTON_HEIGHT = 30;
    /**
     * Buttons fill rows of five from left to right, so the ninth button (index 8) goes to row 1,
     * column 3.
     */
    private static final int BUTTONS_PER_ROW = 5;

    /**
     * Package-visible, because main reads the frame directly after construction.
     */
    JFrame jFrame;
    JTextArea logArea;
    private Settings settings;
    /**
     * Index of the next button in the grid, so buttons appear in the order they are added.
     */
    private int buttonCount = 0;

    /**
     * The window is built and shown on the Swing event thread.
     */
    public static void main(String[] args) {
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                new Main().jFrame.setVisible(true);
            }
        });
    }

    Main() {
        // Creates the temp, build, scan_result and analysis folders before anything below cleans
        // or uses them.
        DirManager.getInstance().checkWorkDir();
        settings = new Settings();
        if (settings.readCleanApk()) {
            cleanOldFiles(new File(DirManager.getInstance().getBuildDir()));
        }
        if (settings.readCleanTemps()) {
            cleanOldFiles(new File(DirManager.getInstance().getTempDir()));
        }
        initFrame();
        // Registering after initFrame means logArea already exists when any of these singletons
        // first calls back.
        ReBuildHelper.getInstance().setMainLoggerListener(this);
        AndroidScanHelper.getInstance().setLoggerListener(this);
        AndroidScanner.getInstance().setLoggerListener(this);
    }

    /**
     * 删除目录下 24 小时前的文件和目录
     */
    private void cleanOldFiles(File dir) {
        // Only direct children are checked, and an old directory is removed with all its contents;
        // listFiles gives null for a missing folder, which makes this a no-op.
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File f : files) {
            if (System.currentTimeMillis() - f.lastModified() > DAY_MILLIS) {
                MTUtils.deleteDir(f);
            }
        }
    }

    private void initFrame() {
        jFrame = new JFrame("ReBuildTool");
        // With a null layout, every component must be given explicit bounds.
        jFrame.setLayout(null);
        jFrame.setSize(Const.FRAME_WIDTH, Const.FRAME_HEIGHT);
        jFrame.setResizable(false);
        jFrame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        jFrame.getContentPane().setBackground(ColorConst.getLightGrayColor());

        // The trailing strings become the chooser's extension filter; only the scan button allows
        // several files, and the others use files[0].
        addFileButton("重打包", false, new FileJob() {
            @Override
            public void run(File[] files) {
                rebuild(files[0]);
            }
        }, "apk", "aab");
        addFileButton("扫描", true, new FileJob() {
            @Override
            public void run(File[] files) {
                scan(files);
            }
        }, "apk");
        addBackgroundButton("拉取前台应用", new Runnable() {
            @Override
            public void run() {
                pullRunningApk();
            }
        });
        addBackgroundButton("清除数据", new Runnable() {
            @Override
            public void run() {
                clearRunningData();
            }
        });
        addFileButton("重签名", false, new FileJob() {
            @Override
            public void run(File[] files) {
                resign(files[0]);
            }
        }, "apk", "aab");
        addFileButton("检查签名", false, new FileJob() {
            @Override
            public void run(File[] files) {
                checkSignature(files[0]);
            }
        }, "apk");
        addButton("PEPK", new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent actionEvent) {
                // showInputDialog returns null on cancel, and logPemCmd ignores null and empty
                // keys.
                logPemCmd(JOptionPane.showInputDialog(jFrame, "请输入加密密钥"));
            }
        });
        addFileButton("生成AAB", false, new FileJob() {
            @Override
            public void run(File[] files) {
                buildAab(files[0]);
            }
        }, "zip");
        addButton("高级设置", new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent actionEvent) {
                settings.setParentFrame(jFrame);
                settings.show();
            }
        });

        logArea = new JTextArea();
        logArea.setEditable(false);
        logArea.setLineWrap(true);
        logArea.setBackground(ColorConst.getLogTextBackgroundColor());
        logArea.setForeground(ColorConst.getDeepGrayColor());
        JScrollPane scrollPane = new JScrollPane(logArea);
        // The log starts below two button rows, 20 + 2 × (30 + 10) = 100 px; nine buttons at five
        // per row fill exactly two rows, so an eleventh button would overlap the log.
        int top = 20 + 2 * (BUTTON_HEIGHT + 10);
        // Height is the frame height less the 100 px top and a 60 px bottom margin.
        scrollPane.setBounds(20, top, Const.FRAME_WIDTH - 50, Const.FRAME_HEIGHT - top - 60);
        jFrame.add(scrollPane);
    }

    /**
     * 选择文件，取消时返回 null
     */
    private File[] chooseFiles(boolean multi, String... extensions) {
        // Starts in the home directory; the filter label joins the extensions, e.g. "apk/aab".
        JFileChooser chooser = new JFileChooser(FileSystemView.getFileSystemView().getHomeDirectory());
        chooser.setMultiSelectionEnabled(multi);
        chooser.setFileFilter(new FileNameExtensionFilter(String.join("/", extensions), extensions));
        // Any result other than approve, including cancel and error, returns null.
        if (chooser.showOpenDialog(jFrame) != JFileChooser.APPROVE_OPTION) {
            return null;
        }
        // A single choice is wrapped in a one-element array, so callers can always use files[0].
        return multi ? chooser.getSelectedFiles() : new File[]{chooser.getSelectedFile()};
    }

    private void runInBackground(Runnable runnable) {
        // Each click gets its own new thread, which keeps long commands off the event thread so
        // the window stays responsive.
        new Thread(runnable).start();
    }

    private interface FileJob {
        void run(File[] files);
    }

    /**
     * 选择文件后在后台执行
     */
    private void addFileButton(String text, final boolean multi, final FileJob job, final String... extensions) {
        addButton(text, new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent actionEvent) {
                // The chooser runs on the event thread and only the job goes to the background; a
                // cancel does nothing.
                final File[] files = chooseFiles(multi, extensions);
                if (files != null) {
                    runInBackground(new Runnable() {
                        @Override
                        public void run() {
                            job.run(files);
                        }
                    });
                }
            }
        });
    }

    private void addBackgroundButton(String text, final Runnable job) {
        addButton(text, new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent actionEvent) {
                runInBackground(job);
            }
        });
    }

    void rebuild(File file) {
        updateLog("重打包: " + file.getAbsolutePath());
        // An aab is first turned into an apk; an empty path from the conversion means it failed
        // and stops the rebuild.
        if (file.getName().endsWith(".aab")) {
            String apk = BundleToolUtils.getApkPathFromAab(file.getAbsolutePath());
            updateLog("aab转apk: " + apk);
            if ("".equals(apk)) {
                updateLog("重打包失败");
                return;
            }
            file = new File(apk);
        }
        try {
            // A null path means the rebuild failed; otherwise, when a device is connected, any
            // installed copy of the package is uninstalled before the new apk is installed.
            String path = ReBuildHelper.getInstance().rebuildDebugApk(file);
            if (path == null) {
                updateLog("重打包失败");
            } else if (isDeviceConnected()) {
                String pkg = AdbUtils.getPkgFromApk(path);
                if (AdbUtils.isPkgInstalled(pkg)) {
                    updateLog(AdbUtils.uninstall(pkg));
                }
                updateLog(AdbUtils.install(path));
            }
        } catch (Exception e) {
            e.printStackTrace();
            updateLog("重打包失败: " + e);
        }
    }

    /**
     * Logs the missing device itself, so callers only need to return.
     */
    private boolean isDeviceConnected() {
        boolean connected = AdbUtils.isAdbDeviceConnected();
        if (!connected) {
            updateLog("没有连接设备");
        }
        return connected;
    }

    void pullRunningApk() {
        if (isDeviceConnected()) {
            String path = AdbUtils.getRunningApkPath();
            // An empty path from AdbUtils is reported as no foreground app.
            updateLog("".equals(path) ? "没有前台应用" : "前台应用apk: " + path);
        }
    }

    void clearRunningData() {
        if (isDeviceConnected()) {
            String pkg = AdbUtils.showRunningpkg();
            updateLog("".equals(pkg) ? "没有前台应用" : "清除数据 " + pkg + ": " + AdbUtils.clearCache(pkg));
        }
    }

    void resign(File file) {
        updateLog(AdbUtils.signWithAvidlyKeyStore(file));
        // Success is read from the exit code stored by the last MTUtils command.
        if (MTUtils.execResult != 0) {
            updateLog("重签名失败");
            return;
        }
        String name = file.getName();
        // The logged name is derived, not checked: "game.apk" becomes "gamesigned.apk".
        name = name.endsWith(".apk") ? name.replace(".apk", "signed.apk") : name.replace(".aab", "signed.aab");
        updateLog("重签名: " + new File(file.getParent(), name));
    }

    void checkSignature(File apk) {
        final List<String> rsaFiles = new ArrayList<>();
        File dir = new File(DirManager.getInstance().getTempDir() + "sign_check");
        // Clears certificates left by an earlier check, so only this file's entries are examined.
        MTUtils.deleteDir(dir);
        AarExtract extract = new AarExtract();
        extract.open(apk);
        try {
            extract.extractTo(dir.getAbsolutePath(), new AarExtract.NodeFilter() {
                @Override
                public boolean accept(String node) {
                    // Only signature blocks are extracted: "META-INF/CERT.RSA" passes,
                    // "META-INF/CERT.SF" does not.
                    return node.startsWith("META-INF/") && node.endsWith(".RSA");
                }

                @Override
                public void afterCopyNode(String node) {
                    rsaFiles.add(node);
                }
            });
        } catch (IOException e) {
            updateLog("检查签名失败: " + e);
            return;
        }
        if (rsaFiles.isEmpty()) {
            updateLog("没有签名文件(META-INF/*.RSA): " + apk.getAbsolutePath());
            return;
        }
        // Only the first extracted .RSA file is inspected.
        String cert = AdbUtils.checkSign(new File(dir, rsaFiles.get(0)));
        updateLog(cert);
        updateLog(AdbUtils.isAvidlySigned(cert) ? "是公司签名" : "不是公司签名");
    }

    void logPemCmd(String key) {
        // A cancelled dialog gives null and an empty entry gives "", and both are ignored.
        if (key != null && !"".equals(key)) {
            updateLog(AdbUtils.getpemCmd(key, DirManager.getInstance().getBuildDir() + "encrypted_private_key"));
        }
    }

    void buildAab(File zip) {
        // The aab is named after the zip and placed in the build folder: "bundle.zip" gives
        // build/bundle.aab.
        String aab = DirManager.getInstance().getBuildDir() + zip.getName().replace(".zip", "") + ".aab";
        updateLog(BundleToolUtils.buildBundle(zip.getAbsolutePath(), aab));
        updateLog(MTUtils.execResult == 0 ? "生成AAB: " + aab : "生成AAB失败");
    }

    void scan(File[] files) {
        // A failure on one file is logged and the loop moves on to the next.
        for (File file : files) {
            try {
                AndroidScanner.getInstance().scan(file);
            } catch (Exception e) {
                e.printStackTrace();
                updateLog("扫描失败: " + file.getAbsolutePath() + " " + e);
            }
        }
        try {
            BatchScanner.getInstance().analysisResult();
            updateLog("扫描报告: " + BatchScanner.getInstance().getResultFilePath());
        } catch (Exception e) {
            e.printStackTrace();
            updateLog("扫描报告生成失败: " + e);
        }
        // Runs even when building the report failed, because it sits outside the try.
        BatchScanner.getInstance().onEnd();
    }

    private void addButton(String text, ActionListener listener) {
        JButton button = new JButton(text);
        int row = buttonCount / BUTTONS_PER_ROW;
        int column = buttonCount % BUTTONS_PER_ROW;
        // Index 6 gives row 1, column 1, so x = 20 + 130 = 150 and y = 20 + 40 = 60.
        button.setBounds(20 + column * (BUTTON_WIDTH + 10), 20 + row * (BUTTON_HEIGHT + 10), BUTTON_WIDTH, BUTTON_HEIGHT);
        button.addActionListener(listener);
        jFrame.add(button);
        buttonCount++;
    }

    @Override
    public void updateLog(final String msg) {
        // Callable from any thread; the append runs on the event thread, and moving the caret to
        // the end keeps the view scrolled to the newest line.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                logArea.append(msg + "\n");
                logArea.setCaretPosition(logArea.getDocument().getLength());
            }
        });
    }
}
