package com.samsung.vvm.carrier.tmo.volte.cmstore;

import java.util.ArrayList;

/**
 * IMStore operations for TMO VVM accounts.
 */
interface IMStoreManager {
    /**
     * Get the greeting type of current account
     * @param tmoAccount TMO VVM account
     */
    String getCurrentGreetingType(String tmoAccount);

    /**
     * Start full sync operation
     * @param tmoAccounts List of TMO VVM accounts
     */
    void startFullSync(ArrayList<String> tmoAccounts);

    /**
     * Start Delta sync operation
     * @param tmoAccounts List of TMO VVM accounts
     */
    void startDeltaSync(ArrayList<String> tmoAccounts);

    /**
     * Set Voice mail to text email address.
     */
    void setVoicemailToTextEmailAddress(String tmoAccount, long subscriberId,
                                        String emailSMS, String emailMMS);

    /**
     * Set Voice mail to text NUT value.
     */
    void setNutValue(String tmoAccount, long subscriberId, boolean nut);

    /**
     * Set the password
     */
    void setPassword(String tmoAccount, String subscriberIdStr, String password);

    /**
     * Get the voice mail password
     */
    String getPassword(String tmoAccount);

    /**
     * Set VVM activate value.
     */
    void setVVMActivation(String tmoAccount, long subscriberId, boolean isActive);

    /**
     * Set greeting operation based on type.
     */
    void setGreeting(String tmoAccount, int greetingType, long subscriberId, String cloudPath,
                     String localPath, String tmoMIMEType, long greetingDuration);

    /**
     * Delete greeting request.
     */
    void deleteGreeting(long[] subscriberId);

    /**
     * Download account information
     * @param tmoAccounts List of TMO VVM accounts
     */
    void downloadAccountInfo(ArrayList<String> tmoAccounts);

    /**
     * make voice mail as read request.
     */
    void makeVoicemailRead(long[] subscriberId);

    /**
     * make voice mail as un-read request.
     */
    void makeVoicemailUnRead(long[] subscriberId);

    /**
     * Delete voice mail request.
     */
    void deleteVoiceMail(long[] subscriberId);

    /**
     * Refresh operation.
     */
    void refresh();

    /**
     * Stop sync operation.
     */
    void stopSync(ArrayList<String> tmoAccounts);

    /**
     * Full wipeout operation
     */
    void wipeOutMessage(ArrayList<String> tmoAccounts);
}
