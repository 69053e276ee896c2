/*
 * Holds one parsed update-check reply as raw strings. UpdateCheckTask fills the fields through the
 * setters as matching XML tags arrive, and the getters give back only the result code, version
 * code and version name, which the task and StubManager read. A field whose tag is missing from
 * the reply stays null, and a repeated tag keeps its last value.
 */
package com.samsung.vvm.download;

/**
 * Class holds the OMC api call response
 */
class OmcUpdateInfo {
    /**
     * Compared as text by StubManager: "0" sets the failure flag, "2" makes the notification
     * forced, and any other value notifies without forcing.
     */
    private String resultCode;
    private String resultMsg;
    private String appId;
    private String downloadUri;
    private String deltaDownloadUri;
    private String signature;
    /**
     * Kept as text; UpdateCheckTask stores it in Preference, and StubManager parses that as a
     * long, falling back to string order when it is not a number.
     */
    private String versionCode;
    private String versionName;
    private String contentSize;
    private String productId;
    private String deltaContentSize;
    private String productName;
    private String gSignatureDownloadUrl;

    String getResultCode() {
        return resultCode;
    }

    String getVersionCode() {
        return versionCode;
    }

    String getVersionName() {
        return versionName;
    }

    void setAppId(String appId) {
        this.appId = appId;
    }

    void setContentSize(String contentSize) {
        this.contentSize = contentSize;
    }

    void setDeltaContentSize(String deltaContentSize) {
        this.deltaContentSize = deltaContentSize;
    }

    void setDeltaDownloadUri(String deltaDownloadUri) {
        this.deltaDownloadUri = deltaDownloadUri;
    }

    void setDownloadUri(String downloadUri) {
        this.downloadUri = downloadUri;
    }

    void setProductId(String productId) {
        this.productId = productId;
    }

    void setProductName(String productName) {
        this.productName = productName;
    }

    void setResultCode(String resultCode) {
        this.resultCode = resultCode;
    }

    void setResultMsg(String resultMsg) {
        this.resultMsg = resultMsg;
    }

    void setSignature(String signature) {
        this.signature = signature;
    }

    void setVersionCode(String versionCode) {
        this.versionCode = versionCode;
    }

    void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    void setGSignatureDownloadUrl (String gSignatureDownloadUrl) {
        this.gSignatureDownloadUrl = gSignatureDownloadUrl;
    }
}
