package com.samsung.vvm;

import android.content.Context;

import com.samsung.vvm.common.MessagingException;
import com.samsung.vvm.wearable.MessageDetails;

import java.util.ArrayList;

public class MessagingListener {

    /**
     * Notify the user that the connection failed.
     */
    public void notifyConnectionStatus(MessagingException e, long accountId, String addr) {
    }

    /**
     * This callback function is used to update the Archive Status of the voice or video message from the server
     * @param result :
     * @param accountId :
     * @param messageId
     * @param progress
     */
    public void archiveMessageStatus(MessagingException result, long accountId, long messageId,
            int progress){}
    /**
     * No-op default. Override to receive the result for mailboxId together with optMessage.
     */
    public void upgradeDowngradeSubscriptionStatus(MessagingException result, long mailboxId,
            String optMessage){}


    /**
     * This callback function is used to re-fetch the voice and video message from the server.
     */
    public void archiveMessageRefreshCallback(MessagingException result, long accountId, long mailboxId,
            int progress){}

    /**
     * This callback function is used to update Language Change Status.
     * @param status Status of the language change.
     * @param accountId
     */
    public void languageChangeStatus(MessagingException status, long accountId) {
    }

    /**
     * This callback function is used to update the Change Password Status.
     * @param status : Changed or not
     * @param accountId
     * @param flag
     */
    public void passwordChangeStatus(MessagingException status, long accountId, boolean flag) {
    }

    /**
     * This callback function is used to update the Updated Greeting Status
     * @param accountId :account for which user greeting is updated
     * @param smsMessage : message to be sent as SMS
     */
    public void greetingUpdated(long accountId, String smsMessage) {
    }

    /**
     * This callback function is used to return the result of setting a greeting
     * @param result : Exception result
     * @param greetingType
     */
    public void setGreetingStatus(MessagingException result, long greetingType) {
    }

    /**
     * This callback function is used to return the result of uploading a greeting
     * @param result : Exception result
     * @param progress
     * @param accountId
     * @param greetingType
     */
    public void uploadGreetingStatus(MessagingException result, long progress, long accountId,
            long greetingType) {
    }

    /**
     * To notify that clearData is finished
     *
     * @param accountId
     */
    public void clearDataStatus(long accountId) {
    }

    /**
     * This callback function is used to return the result of the quota root request
     * @param result : Exception result
     * @param accountId
     */
    public void getQuotaRootStatus(MessagingException result, long accountId) {
    }

    /**
     * This callback function is used to return the auto save message count
     * @param result : Exception result
     * @param autoSaveCount
     * @param accountId
     */
    public void autoSaveMessageCountStatus(MessagingException result, int autoSaveCount, long accountId) {
    }

    /**
     * This callback function is used to return whether a greeting file is present
     * @param result : Exception result
     * @param bStatus
     * @param checkStatus
     */
    public void checkGreetingfilePresent(MessagingException result, boolean bStatus, boolean checkStatus) {
    }

    /**
     * This callback function is used to notify about a legacy SMS
     * @param result : Exception result
     * @param mailboxId
     * @param messageDetails
     */
    public void notifyLegacySmsCallback(MessagingException result, long mailboxId, String messageDetails) {
    }

    /**
     * This callback function is used to return the result of a CDG delete
     * @param result : Exception result
     * @param accountId
     */
    public void deleteCdgStatus(MessagingException result, long accountId) {
    }

    /**
     * This callback function is used to return the close NUT status
     * @param result : Exception result
     * @param accountId
     */
    public void closeNutStatus(MessagingException result, long accountId) {
    }

    /**
     * This callback function is used to return the result of retrieving the T&C version
     * @param result : Exception result
     * @param mailboxId
     */
    public void retrieveTcVersionStatus(MessagingException result, long mailboxId) {
    }

    /**
     * This callback function is used to return the result of retrieving the T&C text
     * @param result : Exception result
     * @param mailboxId
     */
    public void retrieveTcTextStatus(MessagingException result, long mailboxId) {
    }

    /**
     * This callback function is used to return the result of the eligibility check
     * @param result : Exception result
     * @param mailboxId
     * @param isEligible
     */
    public void checkEligibilityStatus(MessagingException result,long mailboxId, boolean isEligible) {
    }

    /**
     * This callback function is used to return the result of updating the password length
     * @param result : Exception result
     * @param accountId
     * @param fetchMin
     * @param fetchMax
     */
    public void updatePasswordLengthStatus(MessagingException result, long accountId, boolean fetchMin, boolean fetchMax) {
    }

    /**
     * This callback function is used to return the maximum greeting length allowed
     * @param result : Exception result
     * @param accountId
     * @param fetchRecordedNameLength
     * @param fetchGreetingLength
     */
    public void getMaxGreetingLengthAllowed(MessagingException result, long accountId, boolean fetchRecordedNameLength, boolean fetchGreetingLength) {
    }

    /**
     * This callback function is used to return the result of a prompt change
     * @param result : Exception result
     * @param accountId
     */
    public void promptChangeStatus(MessagingException result, long accountId) {

    }

    /**
     * This callback function is used to return the result of retrieving the FT number of days
     * @param result : Exception result
     * @param mailboxId
     * @param checkStatus
     * @param ftValue
     */
    public void retrieveFtNoOfDaysStatus(MessagingException result, long mailboxId, boolean checkStatus, boolean ftValue) {

    }

    /**
     * This callback function is used to notify that a status message with the same hash was received
     * @param result : Exception result
     * @param accountId
     */
    public void statusMessageReceivedWithSameHash(MessagingException result, long accountId) {

    }

    /**
     * This callback function is used to notify that a status message was received
     * @param result : Exception result
     * @param accountId
     */
    public void statusMessageReceived(MessagingException result, long accountId) {

    }

    /**
     * This callback function is used to return the result of fetching the active greeting
     * @param result : Exception result
     */
    public void onActiveGreetingFetch(MessagingException result, long accountId, long messageId, long greetingType,
            boolean isAluGreeting) {

    }

    /**
     * This callback function is used to notify that a mail check started
     * @param context
     * @param accountId
     * @param requestId
     */
    public void checkMailStarted(Context context, long accountId, long requestId) {

    }

    /**
     * This callback function is used to notify that a mail check finished
     * @param context
     * @param accountId
     * @param mailboxId
     * @param requestId
     */
    public void checkMailFinished(Context context, long accountId, long mailboxId,
            long requestId) {

    }

    /**
     * This callback function is used to return the result of retrieving the SPG URL
     * @param result : Exception result
     * @param mailboxId
     * @param queryParams
     */
    public void retrieveSpgUrlStatus(MessagingException result, long mailboxId, boolean queryParams) {

    }

    /**
     * This callback function is used to authentication status
     * @param accountId
     * @param result : Exception result
     * @param emailAddress
     * @param progress
     */
    public void authenticateCallback(long accountId, MessagingException result, String emailAddress, int progress) {

    }

    /**
     * This callback function is used to get Message Details list
     * @param messageDetailsList : list of messageDetails
     */
    public void getMsgDetailsList(ArrayList<MessageDetails> messageDetailsList) {
    }

    /**
     * This callback function is used to return status result of dummy API
     */
    public void dummyCallback() {
    }

    /**
     * Callback on a controller command completion.
     */
    public void controllerCommandCompleted(boolean z) {
    }
    
     /**
     * This callback function is used to notify that host auth details were updated
     */
    public void onHostAuthDetailsUpdate(MessagingException result, long mailboxId) {
    }

    /**
    * This callback function is used to check sendPending messages success or not 
    */ 
    public void sendPendingMessages(long accountId, long messageId, int progress, Exception e) {
    }

    /**
    * This callback function is used to check new folders
    */
    public void listFolders(long accountId, int progress, MessagingException e) {
    }
 
    /**
    * This callback function is used to check sync mailbox results
    */
    public void synchronizeMailbox(long accountId, long mailboxId, int totalCount,
            ArrayList<Long> messageIds, int progress, Exception e, boolean isNewMessage,
            boolean isDeleteMessages) {
    }
    
    /**
    * This callback function is used to check the view status
    */
    public void loadMessageView(long messageId, int progress, MessagingException e) {
    }
    
    /**
     * Carries no arguments, so an override learns only that the event occurred and must fetch any
     * state itself.
     */
    public void deviceTypeUpdated() {
    }
 
    /**
    * This callback function is used to check loadAttachment status
    */
    public void loadAttachment(long accountId, long messageId, long attachmentId, int progress, MessagingException e, boolean isCSR) {
    }

    /**
     * No-op default. Like deviceTypeUpdated, it passes no data to the override.
     */
    public void notifyNutStateProcessRequest() {
    }

    /**
     * The flag reaches the override unchanged. The default ignores it.
     */
    public void manageOneTimeNotificationCallback(boolean enable) {
    }

    /** Status callback of updateInbox **/
    public void updateInboxStatus(long accountId, boolean isNewMessage) {
    }

    /** updateInboxFailed callbackAPI **/
    public void updateInboxFailed(MessagingException result, long accountId) {
    }

    /** MDN change callback **/
    public boolean onMdnChange() {
        // This is the only callback here that returns a value. Listeners that do not override it
        // always answer false, so a subclass must override it to answer true.
        return false;
    }

}
