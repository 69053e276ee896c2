package com.samsung.vvm.download;

/**
 * OmcUpdateInfo as StubRequest fills it; only three setter spellings differ.
 */
class StubData extends OmcUpdateInfo {
    void setDownloadURI(String downloadUri) {
        setDownloadUri(downloadUri);
    }

    void setDeltaDownloadURI(String deltaDownloadUri) {
        setDeltaDownloadUri(deltaDownloadUri);
    }

    void setgSignatureDownloadURL(String gSignatureDownloadUrl) {
        setGSignatureDownloadUrl(gSignatureDownloadUrl);
    }
}
