/*
 * Base for scan helpers, where subclasses implement onStart and onFinished and share a logger
 * listener. checkLogFile gives the absolute path of scan_result/<pkg>.json and first deletes an
 * existing file when deleteOld is set.
 */
package com.test.rebuilttool.manager;

import com.test.rebuilttool.listener.MainLoggerListener;

import java.io.File;

/**
 * 扫描流程的基类：onStart 开始一次扫描，onFinished 保存结果并返回结果文件路径
 */
public abstract class ScannHelper {
    protected MainLoggerListener loggerListener;

    public abstract void onStart();

    public abstract String onFinished();

    public void setLoggerListener(MainLoggerListener loggerListener) {
        this.loggerListener = loggerListener;
    }

    /**
     * 扫描结果目录下该包名的 json 结果文件
     *
     * @param deleteOld 是否删除旧的结果文件
     */
    protected String checkLogFile(boolean deleteOld, String pkgName) {
        File file = new File(DirManager.getInstance().getScanResultDir() + pkgName + ".json");
        if (deleteOld && file.exists()) {
            file.delete();
        }
        return file.getAbsolutePath();
    }
}
