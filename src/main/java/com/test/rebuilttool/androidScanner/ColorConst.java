/*
 * Supplies fixed RGB colors; each call builds a new java.awt.Color object.
 */
package com.test.rebuilttool.androidScanner;

import java.awt.Color;

public class ColorConst {

    public static Color getLightGrayColor(){
        return new Color(238,238,238);
    }

    public static Color getDeepGrayColor(){
        return new Color(245,245,245);
    }

    public static Color getLogTextBackgroundColor(){
        return new Color(37,37,42);
    }

}
