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
import com.test.rebuilttool.utils.AdbUtils;
import com.test.rebuilttool.utils.MTUtils;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.swing.filechooser.FileSystemView;

/**
 * 程序入口：主界面
 */
public class Main implements MainLoggerListener {
    private static final long DAY_MILLIS = 24 * 60 * 60 * 1000L;
    private static final int BUTTON_WIDTH = 120;
    private static final int BUTTON_HEIGHT = 30;
    private static final int BUTTONS_PER_ROW = 5;

    JFrame jFrame;
    JTextArea logArea;
    private Settings settings;
    private int buttonCount = 0;

    public static void main(String[] args) {
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                new Main().jFrame.setVisible(true);
            }
        });
    }

    Main() {
        DirManager.getInstance().checkWorkDir();
        settings = new Settings();
        if (settings.readCleanApk()) {
            cleanOldFiles(new File(DirManager.getInstance().getBuildDir()));
        }
        if (settings.readCleanTemps()) {
            cleanOldFiles(new File(DirManager.getInstance().getTempDir()));
        }
        initFrame();
        ReBuildHelper.getInstance().setMainLoggerListener(this);
        AndroidScanHelper.getInstance().setLoggerListener(this);
        AndroidScanner.getInstance().setLoggerListener(this);
    }

    /**
     * 删除目录下 24 小时前的文件和目录
     */
    private void cleanOldFiles(File dir) {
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
        jFrame.setLayout(null);
        jFrame.setSize(Const.FRAME_WIDTH, Const.FRAME_HEIGHT);
        jFrame.setResizable(false);
        jFrame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        jFrame.getContentPane().setBackground(ColorConst.getLightGrayColor());

        addButton("重打包", new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent actionEvent) {
                final File[] files = chooseFiles(false, "apk");
                if (files != null) {
                    runInBackground(new Runnable() {
                        @Override
                        public void run() {
                            rebuild(files[0]);
                        }
                    });
                }
            }
        });
        addButton("扫描", new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent actionEvent) {
                final File[] files = chooseFiles(true, "apk");
                if (files != null) {
                    runInBackground(new Runnable() {
                        @Override
                        public void run() {
                            scan(files);
                        }
                    });
                }
            }
        });
        addButton("拉取前台应用", new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent actionEvent) {
                runInBackground(new Runnable() {
                    @Override
                    public void run() {
                        pullRunningApk();
                    }
                });
            }
        });
        addButton("清除数据", new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent actionEvent) {
                runInBackground(new Runnable() {
                    @Override
                    public void run() {
                        clearRunningData();
                    }
                });
            }
        });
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
        int top = 20 + 2 * (BUTTON_HEIGHT + 10);
        scrollPane.setBounds(20, top, Const.FRAME_WIDTH - 50, Const.FRAME_HEIGHT - top - 60);
        jFrame.add(scrollPane);
    }

    /**
     * 选择文件，取消时返回 null
     */
    private File[] chooseFiles(boolean multi, String... extensions) {
        JFileChooser chooser = new JFileChooser(FileSystemView.getFileSystemView().getHomeDirectory());
        chooser.setMultiSelectionEnabled(multi);
        chooser.setFileFilter(new FileNameExtensionFilter(String.join("/", extensions), extensions));
        if (chooser.showOpenDialog(jFrame) != JFileChooser.APPROVE_OPTION) {
            return null;
        }
        return multi ? chooser.getSelectedFiles() : new File[]{chooser.getSelectedFile()};
    }

    private void runInBackground(Runnable runnable) {
        new Thread(runnable).start();
    }

    void rebuild(File file) {
        updateLog("重打包: " + file.getAbsolutePath());
        try {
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

    private boolean isDeviceConnected() {
        boolean connected = AdbUtils.isAdbDeviceConneced();
        if (!connected) {
            updateLog("没有连接设备");
        }
        return connected;
    }

    void pullRunningApk() {
        if (isDeviceConnected()) {
            String path = AdbUtils.getRunningApkPath();
            updateLog("".equals(path) ? "没有前台应用" : "前台应用apk: " + path);
        }
    }

    void clearRunningData() {
        if (isDeviceConnected()) {
            String pkg = AdbUtils.showRunningpkg();
            updateLog("".equals(pkg) ? "没有前台应用" : "清除数据 " + pkg + ": " + AdbUtils.clearCache(pkg));
        }
    }

    void scan(File[] files) {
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
        BatchScanner.getInstance().onEnd();
    }

    private void addButton(String text, ActionListener listener) {
        JButton button = new JButton(text);
        int row = buttonCount / BUTTONS_PER_ROW;
        int column = buttonCount % BUTTONS_PER_ROW;
        button.setBounds(20 + column * (BUTTON_WIDTH + 10), 20 + row * (BUTTON_HEIGHT + 10), BUTTON_WIDTH, BUTTON_HEIGHT);
        button.addActionListener(listener);
        jFrame.add(button);
        buttonCount++;
    }

    @Override
    public void updateLog(final String msg) {
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                logArea.append(msg + "\n");
                logArea.setCaretPosition(logArea.getDocument().getLength());
            }
        });
    }
}
