/*
 * Callbacks for an update-check reply; UpdateCheckTask calls onUpdateAvailable after a successful
 * request.
 */
package com.samsung.vvm.download;

public interface IOmcListener {
    void onNoMatchingApplication(OmcUpdateInfo omcUpdateInfo);
    void onUpdateAvailable(OmcUpdateInfo omcUpdateInfo);
    void onUpdateCheckFail(OmcUpdateInfo omcUpdateInfo);
}
