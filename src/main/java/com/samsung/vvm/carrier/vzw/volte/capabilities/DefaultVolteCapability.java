package com.samsung.vvm.carrier.vzw.volte.capabilities;

import com.samsung.android.util.SemLog;
import com.samsung.vvm.DefaultCapabilities;
import com.samsung.vvm.carrier.vzw.volte.common.DeviceConfig;
import com.samsung.vvm.common.provider.Mailbox;

/**
 *
 * Have the capabilities which are common to all plans on Vzw.
 */

public class DefaultVolteCapability extends DefaultCapabilities
{

    /**
     * These settings are shared by all plans. Plan subclasses overwrite limits and the TAG after
     * this constructor returns.
     */
    public DefaultVolteCapability(long mailboxId)
    {
        super(mailboxId);
        TAG = "UnifiedVVM_DefaultVolteCapability";
        mEnableDraft = false;
        mEnableSent = false;
        // Trash is turned off only on devices that are not upgraded. Otherwise it keeps whatever
        // value the superclass set.
        if (!DeviceConfig.isUpgradedDevice())
        {
            mEnableTrash = false;
        }
        mAutoRefreshOn = false;
        mMailboxUpdate = false;
        MAX_NUMBER_OF_CDG = 20;
        mSyncRead = true;
        mSyncFavorite = false;
        mMailboxSizeFeatureOn = true;
    }

    /**
     * @param mailboxId : the Id of the mailbox for which the quota is needed.
     * @return : the quota for inbox and greeting is set as per the mailbox limit and for others it is the default limit.
     */
    @Override
    public long getMailboxQuota(long mailboxId)
    {
        // The fallback is the plan's limit as set by the subclass constructor, for example 20 for
        // basic or 40 for premium. It is returned when the mailbox is missing or is not inbox or
        // greeting.
        long quota = MAX_NUMBER_OF_VOICEMAILS;
        Mailbox mailbox = Mailbox.restoreMailboxWithId(mContext, mailboxId);
        if (mailbox == null)
        {
            SemLog.e(TAG, ">> Mailbox id null <<");
        }
        else
        {
            // 0: inbox, 10: greeting
            if(mailbox.mType == 0 || mailbox.mType == 10)
            {
                // Inbox and greeting use the mailbox's own visible limit instead of the plan
                // maximum.
                quota =  mailbox.mVisibleLimit;
            }
            else
            {
                SemLog.e(TAG, "Quota for folder other than Inbox and greeting is default");
            }
        }
        return quota;
    }
}
