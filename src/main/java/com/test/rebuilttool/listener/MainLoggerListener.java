/*
 * Callback through which scan and rebuild code send log lines to the window.
 */
package com.test.rebuilttool.listener;

/**
 * 主界面日志回调
 */
public interface MainLoggerListener {
    void updateLog(String msg);
}
