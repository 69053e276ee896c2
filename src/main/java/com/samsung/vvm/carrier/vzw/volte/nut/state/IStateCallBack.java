/*
 * Hooks a state uses to hand work back to its driver: errors, progress screens, flow views,
 * activity launches, the phone permission request and notice that the state was replaced.
 */
package com.samsung.vvm.carrier.vzw.volte.nut.state;

import android.content.Intent;

import com.samsung.vvm.common.MessagingException;

public interface IStateCallBack {
    void initPostTermsFlow(int mode);
    void onStateChanged();
    void error(int error, MessagingException me);
    void nonVolteSimSupport(long mAccountId);
    void createProgressCb(int msg);
    void createProgress(int msg);
    void finishProgressScreen();
    void processNutFlow(int viewId);
    void handleMdnChange();
    void validatePhonePermission();
    void launchActivityCb(Intent launchActivity);
}
