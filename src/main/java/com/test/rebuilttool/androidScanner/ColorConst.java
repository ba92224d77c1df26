package com.test.rebuilttool.androidScanner;

import java.awt.Color;

/**
 * Each call returns a new Color. The values are RGB components from 0 to 255.
 */
public class ColorConst {

    public static Color getLightGrayColor(){
        Color color= new Color(238,238,238);
        return color;
    }

    public static Color getDeepGrayColor(){
        Color color= new Color(245,245,245);
        return color;
    }

    public static Color getLogTextBackgroundColor(){
        Color color= new Color(37,37,42);
        return color;
    }

}
