/*
 * Accepts log messages and discards them, since printLog's body is empty.
 */
package com.test.rebuilttool.utils;

class PrintLog {

    public static void printLog(String msg) {
    }
}
