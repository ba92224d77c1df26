/*
 * Holds the package name read from the apk; AndroidScanner fills it and passes it to the scan
 * helper.
 */
package com.test.rebuilttool.beans;

public class ManifestBean {
    private String pkgName;

    public String getPkgName() {
        return pkgName;
    }

    public void setPkgName(String pkgName) {
        this.pkgName = pkgName;
    }
}
