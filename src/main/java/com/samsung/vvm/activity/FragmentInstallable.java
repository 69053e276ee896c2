package com.samsung.vvm.activity;

import androidx.fragment.app.Fragment;

/**
 * Method by which a sub-fragment tells its parent fragment to install/uninstall it.
 */
public interface FragmentInstallable {

    /**
     * Provides a way for a sub-fragment to tell their parent fragment about themselves.
     * @param fragment Fragment to be installed.
     */
    void onInstallFragment(Fragment fragment);

    /**
     * Provides a way for a sub-fragment to tell their parent fragment to uninstall it.
     * @param fragment Fragment to be uninstalled.
     */
    void onUninstallFragment(Fragment fragment);
}
