package com.test.rebuilttool.beans;

/**
 * 关键字扫描的参数（Anaysis.anaysis 使用）
 */
public class AndroidScanKeyWord {
}
