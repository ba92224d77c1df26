/*
 * Data holder for one apk's scan result, serialized to json by Gson. Gson reads fields by
 * reflection, so fields that have only setters still appear in the output, and each field name
 * becomes a json key as spelled. AndroidScanner sets the main integration and its version directly
 * on this bean and adds the soFiles map. The nested classes describe one probed SDK, file and
 * content search hits, and a trace SDK record.
 */
package com.test.rebuilttool.beans;

import java.util.List;
import java.util.Map;

/**
 * 一个 apk 的扫描结果，由 Gson 保存为 json
 */
public class AndroidScanResultBean {
    private String platform;
    private ManifestBean manifestBean;
    /**
     * Name from AndroidScanner's network list of the first one whose marker file exists; when none
     * is found it stays unset, and mainIntergrationVer becomes "".
     */
    private String mainIntergration;
    private String mainIntergrationVer;
    private List<SdkInfo> validSdkInfoList;
    private List<SdkInfo> invalidSdkInfoList;
    private List<SearcFileResult> searcFileResults;
    private List<SearcContentResult> searchContentResults;
    private AvidlyTraceSDK traceSDK;
    private boolean soCorrect;
    /**
     * AndroidScanner keys this "v7" and "v8" for the .so names in armeabi-v7a and arm64-v8a; an
     * absent folder gives an empty list.
     */
    private Map<String, List<String>> soFiles;

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public ManifestBean getManifestBean() {
        return manifestBean;
    }

    public void setManifestBean(ManifestBean manifestBean) {
        this.manifestBean = manifestBean;
    }

    public String getMainIntergration() {
        return mainIntergration;
    }

    public void setMainIntergration(String mainIntergration) {
        this.mainIntergration = mainIntergration;
    }

    public String getMainIntergrationVer() {
        return mainIntergrationVer;
    }

    public void setMainIntergrationVer(String mainIntergrationVer) {
        this.mainIntergrationVer = mainIntergrationVer;
    }

    public void setValidSdkInfoList(List<SdkInfo> validSdkInfoList) {
        this.validSdkInfoList = validSdkInfoList;
    }

    public void setInvalidSdkInfoList(List<SdkInfo> invalidSdkInfoList) {
        this.invalidSdkInfoList = invalidSdkInfoList;
    }

    public void setSearcFileResults(List<SearcFileResult> searcFileResults) {
        this.searcFileResults = searcFileResults;
    }

    public void setSearchContentResults(List<SearcContentResult> searchContentResults) {
        this.searchContentResults = searchContentResults;
    }

    public void setTraceSDK(AvidlyTraceSDK traceSDK) {
        this.traceSDK = traceSDK;
    }

    public void setSoCorrect(boolean soCorrect) {
        this.soCorrect = soCorrect;
    }

    public void setSoFiles(Map<String, List<String>> soFiles) {
        this.soFiles = soFiles;
    }

    /**
     * One probed SDK: name is its tag, keyClassExisted is true when one of its marker files
     * exists, and filePath is that file. verName is "" when no version file is found, and stays
     * null when the key class is missing.
     */
    public static class SdkInfo {
        private String name;
        private boolean keyClassExisted;
        private String filePath;
        private String verName;
        /**
         * Has a getter but no setter, so it is serialized only if set elsewhere.
         */
        private String description;
        private String mainIntergration;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public boolean isKeyClassExisted() {
            return keyClassExisted;
        }

        public void setKeyClassExisted(boolean keyClassExisted) {
            this.keyClassExisted = keyClassExisted;
        }

        public String getFilePath() {
            return filePath;
        }

        public void setFilePath(String filePath) {
            this.filePath = filePath;
        }

        public String getVerName() {
            return verName;
        }

        public void setVerName(String verName) {
            this.verName = verName;
        }

        public String getDescription() {
            return description;
        }

        public void setMainIntergration(String mainIntergration) {
            this.mainIntergration = mainIntergration;
        }
    }

    /**
     * Write-only from Java; its values are used only through serialization.
     */
    public static class SearcFileResult {
        private String fileName;
        private boolean fileExisted;
        private String description;
        private String fileAbsoultePath;

        public void setFileName(String fileName) {
            this.fileName = fileName;
        }

        public void setFileExisted(boolean fileExisted) {
            this.fileExisted = fileExisted;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public void setFileAbsoultePath(String fileAbsoultePath) {
            this.fileAbsoultePath = fileAbsoultePath;
        }
    }

    public static class SearcContentResult {
        private String content;
        /**
         * The underscore name is kept, because it becomes the json key as written.
         */
        private int content_line;
        private boolean contentExisted;
        private String fileAbsoultePath;
        private String descripton;

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public int getContent_line() {
            return content_line;
        }

        public void setContent_line(int content_line) {
            this.content_line = content_line;
        }

        public boolean isContentExisted() {
            return contentExisted;
        }

        public void setContentExisted(boolean contentExisted) {
            this.contentExisted = contentExisted;
        }

        public String getFileAbsoultePath() {
            return fileAbsoultePath;
        }

        public void setFileAbsoultePath(String fileAbsoultePath) {
            this.fileAbsoultePath = fileAbsoultePath;
        }

        public String getDescripton() {
            return descripton;
        }

        public void setDescripton(String descripton) {
            this.descripton = descripton;
        }
    }

    /**
     * Records whether the trace SDK's main class exists, and its version.
     */
    public static class AvidlyTraceSDK {
        private boolean mainKeyClassExisted;
        private String verName;

        public void setMainKeyClassExisted(boolean mainKeyClassExisted) {
            this.mainKeyClassExisted = mainKeyClassExisted;
        }

        public void setVerName(String verName) {
            this.verName = verName;
        }
    }
}
