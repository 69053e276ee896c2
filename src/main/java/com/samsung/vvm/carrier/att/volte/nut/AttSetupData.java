/*
 * Shared setup state for the AT&T flow, kept in one lazily created process-wide instance that the
 * static accessors read and write. The activity fills in the slot, subscription, setup type and
 * flow mode; fragments read these values and record the current fragment tag and temporary values.
 * Only flowMode, setupType and currentFragmentTag go through a Parcel. save and restore therefore
 * keep those three, while a restored instance starts with default slot, subscription, account and
 * temporary values.
 */
package com.samsung.vvm.carrier.att.volte.nut;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.samsung.vvm.Vmail;
import com.samsung.vvm.common.provider.Account;
import com.samsung.vvm.common.provider.VmailContent;

public class AttSetupData implements Parcelable {

    private static AttSetupData instance;
    /**
     * Set by the activity's onCreate to show whether it is being recreated from saved state.
     */
    public static boolean isSaveinstanceState;

    public static final String EXTRA_SETUP_DATA = "com.samsung.vvm.setupdata";
    public static final int FLOW_MODE_CHANGE_PASSWORD = 4;
    public static final int FLOW_MODE_CREATE_PASSWORD = 1;
    public static final int FLOW_MODE_ENTER_PASSWORD = 2;
    public static final int FLOW_MODE_NO_ADN = 0;
    public static final int FLOW_MODE_PASSWORD_RESET = 3;
    public static final int FLOW_MODE_PASSWORD_INADN = 5;
    public static final int FLOW_MODE_VVM_NOTPROVISIONED = 6;
    public static final int SETUP_TYPE_CHANGE = 2;
    public static final int SETUP_TYPE_WELCOME = 1;
    public static final int SETUP_TYPE_MISMATCH = 3;

    private int flowMode = FLOW_MODE_NO_ADN;
    private int setupType = SETUP_TYPE_WELCOME;
    private String currentFragmentTag;
    private long accountId = -1L;
    private String tempPassword = null;
    private CharSequence tempStateText= null;
    private int slotIndex = -1;
    private int subId = -1;

    /**
     * restore uses this to rebuild an instance from the bundle through the Parcel constructor.
     */
    public static final Parcelable.Creator<AttSetupData> CREATOR = new Parcelable.Creator<AttSetupData>() {
        @Override
        public AttSetupData createFromParcel(Parcel p) {
            return new AttSetupData(p);
        }

        @Override
        public AttSetupData[] newArray(int size) {
            return new AttSetupData[size];
        }
    };

    private AttSetupData() {

    }

    /**
     * Reads fields in the same order that writeToParcel writes them (int, int, string); changing
     * one side without the other misreads the parcel.
     */
    public AttSetupData(Parcel p) {
        flowMode = p.readInt();
        setupType = p.readInt();
        currentFragmentTag = p.readString();
    }

    public static long getAccountId() {
        // Looks up the account for the current subscription id rather than returning the stored
        // accountId field; the overload returns -1 when no account matches.
        return getAccountId(getInstance().subId);
    }

    protected static long getAccountId(int subId) {
        VmailContent account = Account.restoreAccount(Vmail.getAppContext(), subId);
        if(account != null) {
            return account.mId;
        }
        return -1L;
    }

    public static String getCurrentFragmentTag() {
        return getInstance().currentFragmentTag;
    }

    public static int getFlowMode() {
        return getInstance().flowMode;
    }

    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    public static synchronized AttSetupData getInstance() {
        if(instance == null)
            instance = new AttSetupData();
        return instance;
    }

    public static int getSetupType() {
        return getInstance().setupType;
    }

    public static String getTempPassword() {
        return getInstance().tempPassword;
    }

    public static CharSequence getTempStateText() {
        return getInstance().tempStateText;
    }

    /**
     * Resets the tag, mode and type, then applies the new values. For example,
     * init(SETUP_TYPE_CHANGE, FLOW_MODE_PASSWORD_RESET) leaves setupType 2, flowMode 3 and no
     * fragment tag, while slot, subscription and temporary values are kept.
     */
    public static void init(int type, int flowMode) {
        AttSetupData data = getInstance();
        data.reset();
        data.flowMode = flowMode;
        data.setupType = type;
    }

    /**
     * Restores the {@link AttSetupData} instance from the bundle, or returns
     * the current instance if the bundle holds none.
     *
     * @param b saved state
     */
    public static synchronized AttSetupData restore(Bundle b) {
        if (b != null && b.containsKey(EXTRA_SETUP_DATA)) {
            // Replaces the singleton, so fields that are not parceled go back to their defaults.
            instance = b.getParcelable(EXTRA_SETUP_DATA);
        } else {
            instance = getInstance();
        }

        return instance;
    }

    /**
     * Saves the {@link AttSetupData} instance.
     *
     * @param b bundle to save into
     */
    public static void save(Bundle b) {
        b.putParcelable(EXTRA_SETUP_DATA, getInstance());
    }

    public static void setAccountId(long accountId) {
        // -1 is ignored, which keeps any earlier account id.
        if(accountId != -1L)
            getInstance().accountId = accountId;
    }

    public static void setCurrentFragmentTag(String tag) {
        getInstance().currentFragmentTag = tag;
    }

    public static void setFlowMode(int flowMode) {
        getInstance().flowMode = flowMode;
    }

    public static void setTempPassword(String tempPassword) {
        getInstance().tempPassword = tempPassword;
    }

    public static void setTempStateText(CharSequence tempStateText) {
        getInstance().tempStateText = tempStateText;
    }

    /**
     * Does not touch the slot, subscription, account or temporary values.
     */
    void reset() {
        currentFragmentTag = null;
        flowMode = FLOW_MODE_NO_ADN;
        setupType = SETUP_TYPE_WELCOME;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int getSlotIndex() {
        return slotIndex;
    }

    public int getSubId() {
        return subId;
    }

    public void setSlotIndex(int slotIndex) {
        this.slotIndex = slotIndex;
    }

    public void setSubId(int subId) {
        this.subId = subId;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(flowMode);
        dest.writeInt(setupType);
        dest.writeString(currentFragmentTag);
    }
}
