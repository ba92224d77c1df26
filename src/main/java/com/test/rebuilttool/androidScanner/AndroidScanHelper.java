/*
 * Collects one Android scan's results into a single AndroidScanResultBean held by a singleton,
 * then saves them as JSON. onStart must run first: it builds a fresh bean and four lists and hands
 * the lists to the bean, and the add methods append to those same lists. Scanner code fills the
 * bean in between through the setters and add methods. onFinished serializes the bean with Gson to
 * a file chosen from the manifest's package name, logs the outcome and drops the scan state.
 */
package com.test.rebuilttool.androidScanner;

import com.google.gson.Gson;
import com.test.rebuilttool.beans.AndroidScanResultBean;
import com.test.rebuilttool.beans.ManifestBean;
import com.test.rebuilttool.manager.ScannHelper;
import com.test.rebuilttool.utils.MTUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AndroidScanHelper extends ScannHelper {
    /**
     * Null outside a scan: set by onStart and cleared by onFinished, which is what the setters'
     * null checks test.
     */
    private AndroidScanResultBean resultBean;
    List<AndroidScanResultBean.SdkInfo> validSdkInfos;
    List<AndroidScanResultBean.SdkInfo> invalidSdkInfos;
    List<AndroidScanResultBean.SearcFileResult> searcFileResults;
    List<AndroidScanResultBean.SearcContentResult> searcContentResults;

    private static final AndroidScanHelper ourInstance = new AndroidScanHelper();

    public static AndroidScanHelper getInstance() {
        return ourInstance;
    }

    @Override
    public void onStart() {
        resultBean = new AndroidScanResultBean();

        validSdkInfos = new ArrayList<>();
        invalidSdkInfos = new ArrayList<>();
        searcContentResults = new ArrayList<>();
        searcFileResults = new ArrayList<>();

        resultBean.setValidSdkInfoList(validSdkInfos);
        resultBean.setInvalidSdkInfoList(invalidSdkInfos);
        resultBean.setSearcFileResults(searcFileResults);
        resultBean.setSearchContentResults(searcContentResults);
    }

    @Override
    public String onFinished() {
        // Nothing is saved without an active scan or without a manifest bean set during the scan.
        String filePath = "";

        boolean saved = false;

        if (resultBean != null && resultBean.getManifestBean() != null) {
            // checkLogFile, inherited from ScannHelper, supplies the path from the package name;
            // its boolean write result decides both the log line and the return value.
            filePath = checkLogFile(true, resultBean.getManifestBean().getPkgName());
            Gson gson = new Gson();
            String result = gson.toJson(resultBean);
            saved = MTUtils.overriteContentToFile(new File(filePath), result);

            loggerListener.updateLog("scan finished!!");
            if (saved) {
                loggerListener.updateLog("scan result :" + filePath);
            } else {
                loggerListener.updateLog("scan error!!");
            }
        }
        // After this, setPlatform, setManifestBean and setSoFiles do nothing, and addValidAdInfo
        // drops entries, until the next onStart.
        validSdkInfos = null;
        resultBean = null;
        // An empty string covers both the skipped and the failed save.
        return saved ? filePath : "";
    }

    private AndroidScanHelper() {
    }

    public void setPlatform(String platform) {
        if (resultBean != null) {
            resultBean.setPlatform(platform);
        }
    }

    /**
     * Stamps each entry with the bean's current main-integration value, so that value must already
     * be on the bean; before the first onStart or after onFinished the entry is dropped with a
     * console message.
     */
    public void addValidAdInfo(AndroidScanResultBean.SdkInfo sdkInfo) {
        if (validSdkInfos == null) {
            System.out.println("error :sdkInfo list null");
            return;
        }
        sdkInfo.setMainIntergration(resultBean.getMainIntergration());
        validSdkInfos.add(sdkInfo);
    }

    /**
     * Stamps the entry like addValidAdInfo and appends it to the invalid-entry list.
     */
    public void addinvalidAdInfo(AndroidScanResultBean.SdkInfo sdkInfo) {
        if (invalidSdkInfos == null) {
            System.out.println("error :sdkInfo list null");
            return;
        }
        sdkInfo.setMainIntergration(resultBean.getMainIntergration());
        invalidSdkInfos.add(sdkInfo);
    }

    public AndroidScanResultBean getCurrentResultBean() {
        return resultBean;
    }

    public void addSearchFile(AndroidScanResultBean.SdkInfo sdk) {
        if (searcFileResults == null) {
            System.out.println("error :searcFileResults list null");
            return;
        }
        AndroidScanResultBean.SearcFileResult searcFileResult = new AndroidScanResultBean.SearcFileResult();
        searcFileResult.setFileName(sdk.getName());
        searcFileResult.setFileExisted(sdk.isKeyClassExisted());
        searcFileResult.setDescription(sdk.getDescription());
        searcFileResult.setFileAbsoultePath(sdk.getFilePath());

        searcFileResults.add(searcFileResult);
    }

    /**
     * Stores a new object built field by field rather than the caller's, so reusing that object
     * afterwards does not change the recorded entry.
     */
    public void addSearchContent(AndroidScanResultBean.SearcContentResult result) {
        if (searcContentResults == null) {
            System.out.println("error :searcFileResults list null");
            return;
        }
        AndroidScanResultBean.SearcContentResult searcContentResult = new AndroidScanResultBean.SearcContentResult();
        searcContentResult.setContent(result.getContent());
        searcContentResult.setContent_line(result.getContent_line());
        searcContentResult.setContentExisted(result.isContentExisted());
        searcContentResult.setFileAbsoultePath(result.getFileAbsoultePath());
        searcContentResult.setDescripton(result.getDescripton());

        searcContentResults.add(searcContentResult);
    }

    /**
     * Replaces any earlier trace entry; it reads the bean directly, so it must be called while a
     * scan is active.
     */
    public void setTraceSdk(AndroidScanResultBean.SdkInfo sdk) {
        AndroidScanResultBean.AvidlyTraceSDK traceSDK = new AndroidScanResultBean.AvidlyTraceSDK();
        traceSDK.setMainKeyClassExisted(sdk.isKeyClassExisted());
        traceSDK.setVerName(sdk.getVerName());

        resultBean.setTraceSDK(traceSDK);
    }

    public void setManifestBean(ManifestBean manifestBean) {
        if (resultBean == null)
            return;
        resultBean.setManifestBean(manifestBean);
    }

    public void setSoFiles(Map<String, List<String>> map) {
        if (resultBean == null)
            return;
        // Correct only when both lists are non-empty, equal in size and contain each other's
        // entries: v7 [a.so, b.so] with v8 [b.so, a.so] passes, but with v8 [a.so, a.so] b.so is
        // missing, so it fails.
        if (map.get("v7").size() == map.get("v8").size() && map.get("v7").size() != 0 && map.get("v8").size() != 0) {
            boolean checkV7 = true;
            boolean checkV8 = true;
            for (String v7 : map.get("v7")) {
                if (!map.get("v8").contains(v7))
                    checkV8 = false;
            }
            for (String v8 : map.get("v8")) {
                if (!map.get("v7").contains(v8))
                    checkV7 = false;
            }
            resultBean.setSoCorrect(checkV7 && checkV8);
        } else {
            resultBean.setSoCorrect(false);
        }
        // The map is stored even when the check fails.
        resultBean.setSoFiles(map);
    }
}
