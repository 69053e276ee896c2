package com.samsung.vvm.download;

/**
 * Interface Should implement to get Update info
 */
public interface IUpdateListener {
    /**
     * isForced is true for server result code "2" or a stored newer version.
     */
    void onUpdateAvailable(boolean isForced);
}
