/*
 * Builds a fixed-layout Swing window for advanced settings: two checkboxes for cleaning old build
 * APKs and temporary files on startup, and a button that picks a work directory. Checkbox state is
 * loaded from SettingHelper's clean_apks and clean_temps keys when show() runs, and every click
 * writes both flags back as "1" or "0". Choosing a directory passes it through DirManager, stores
 * the result under work_dir, then re-checks the work directory and refreshes the label, which
 * windowOpened also fills.
 */
package com.test.rebuilttool.settings;

import com.test.rebuilttool.manager.DirManager;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.File;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.filechooser.FileSystemView;

/**
 * 设置界面
 */
public class Settings implements WindowListener {

    private JFrame jFrame;
    private JCheckBox cleanBuildCb;
    /**
     * 是否勾选清除临时文件
     */
    private JCheckBox cleanTempCb;
    private JButton btnChooseDir;
    private JFileChooser jFileChooser;
    private JLabel labelDir;

    public void setParentFrame(Frame frame) {
    }

    public Settings() {
        jFrame = new JFrame("高级设置");
        jFrame.setLayout(null);

        // The frame is placed a quarter of the screen width from the left edge, at the top; for
        // example, x is 480 on a 1920-pixel-wide screen.
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        int screenWidth = (int) screenSize.getWidth();

        jFrame.setSize(640, 640);
        jFrame.setLocation(screenWidth / 4, 0);
        jFrame.setMinimumSize(new Dimension(640,640));

        cleanBuildCb = new JCheckBox("打开时自动删除24h前的build apk");
        cleanTempCb = new JCheckBox("打开时自动删除24h前的反编译临时文件(推荐)");

        cleanBuildCb.setBounds(30, 30, jFrame.getWidth(), 30);
        // Each control is stacked below the previous one with absolute bounds: this checkbox lands
        // at y = 30 + 30 + 10 = 70, the button at 110 and the label at 145.
        cleanTempCb.setBounds(30, cleanBuildCb.getHeight() + cleanBuildCb.getY() + 10, jFrame.getWidth(), 30);

        jFrame.add(cleanBuildCb);
        jFrame.add(cleanTempCb);

        //checkbox事件
        cleanBuildCb.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent actionEvent) {
                // Any toggle saves both checkboxes together, so the two flags are written as a
                // pair.
                updateCheckBoxStatus();
            }
        });

        cleanTempCb.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent actionEvent) {
                updateCheckBoxStatus();
            }
        });

        btnChooseDir = new JButton("设置工作目录");
        btnChooseDir.setBounds(cleanTempCb.getX(), cleanTempCb.getY() + cleanTempCb.getHeight() + 10, 120, 30);
        jFrame.add(btnChooseDir);
        jFileChooser = new JFileChooser(FileSystemView.getFileSystemView().getHomeDirectory());
        jFileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        btnChooseDir.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent actionEvent) {
                if (jFileChooser == null) {
                    return;
                }
                int state = jFileChooser.showOpenDialog(null);
                // A state of 1 is JFileChooser.CANCEL_OPTION, so dismissing the dialog changes
                // nothing.
                if (state == 1) {
                    System.out.println("choose workdir state 1 return");
                    return;
                } else {
                    File file = jFileChooser.getSelectedFile();
                    if (file == null || !file.isDirectory() || file.getAbsolutePath().equals("")) {
                        System.out.println("choose workdir file == null || !file.isDirectory() || file.getAbsolutePath().equals null return");
                        return;
                    }
                    // DirManager's returned path, not the raw selection, is what gets stored under
                    // work_dir.
                    String workDir = DirManager.getInstance().initChoosedWorkDir(file.getAbsolutePath());

                    Map<String, String> map = new HashMap<>();
                    map.put("work_dir", workDir);
                    SettingHelper.getInstance().writeSetting(map);
                    DirManager.getInstance().checkWorkDir();
                    // labelDir is assigned later in the constructor, but this line runs only on a
                    // click after construction, so it is set by then.
                    labelDir.setText("当前:" + DirManager.getInstance().getWorkDir());
                }
            }
        });

        labelDir = new JLabel();
        labelDir.setBounds(btnChooseDir.getX(), btnChooseDir.getY() + btnChooseDir.getHeight() + 5, jFrame.getWidth(), 30);
        jFrame.add(labelDir);

        jFrame.addWindowListener(this);
    }

    private void updateCheckBoxStatus() {
        saveSettings(cleanBuildCb.isSelected(), cleanTempCb.isSelected());
    }

    /**
     * Reloads the checkboxes from the settings file on every call, after the frame has been made
     * visible and packed.
     */
    public void show() {
        if (jFrame == null) {
            return;
        }
        jFrame.setVisible(true);
        jFrame.pack();

        updateUI();
    }

    private void updateUI() {
        boolean cleanApk = readCleanApk();
        boolean cleanTemp = readCleanTemps();
        // setSelected does not fire ActionListeners, so loading the stored state does not write it
        // straight back to the file.
        cleanBuildCb.setSelected(cleanApk);
        cleanTempCb.setSelected(cleanTemp);
    }

    /**
     * Only the exact string "1" counts as enabled; a missing settings file, which readSetting
     * reports as an empty string, reads as false.
     */
    public boolean readCleanApk() {
        return SettingHelper.getInstance().readSetting("clean_apks").equals("1");
    }

    public boolean readCleanTemps() {
        return SettingHelper.getInstance().readSetting("clean_temps").equals("1");
    }

    private void saveSettings(boolean cleanApk, boolean cleanTemp) {
        Map<String, String> map = new HashMap<>();
        map.put("clean_apks", cleanApk ? "1" : "0");
        map.put("clean_temps", cleanTemp ? "1" : "0");
        SettingHelper.getInstance().writeSetting(map);
    }

    @Override
    public void windowOpened(WindowEvent windowEvent) {
        // Fills the work-directory label when the window first opens; the directory chooser
        // refreshes it after that.
        if (labelDir != null) {
            labelDir.setText("当前:" + DirManager.getInstance().getWorkDir());
        }
    }

    @Override
    public void windowClosing(WindowEvent windowEvent) {

    }

    @Override
    public void windowClosed(WindowEvent windowEvent) {

    }

    @Override
    public void windowIconified(WindowEvent windowEvent) {

    }

    @Override
    public void windowDeiconified(WindowEvent windowEvent) {

    }

    @Override
    public void windowActivated(WindowEvent windowEvent) {

    }

    @Override
    public void windowDeactivated(WindowEvent windowEvent) {

    }
}
