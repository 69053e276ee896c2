/*
 * Result callback for plan changes: a string on success, or an exception plus whether to finish.
 */
package com.samsung.vvm.carrier.vzw.volte.freetrial;

import com.samsung.vvm.common.MessagingException;

public interface IUpgradeDowngradeCb {
    void onSuccess(String str);

    void onError(MessagingException messagingException, boolean finishActivity);
}
