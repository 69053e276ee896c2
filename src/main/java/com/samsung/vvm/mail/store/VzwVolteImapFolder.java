/*
 * Specializes the IMAP folder for VoLTE voicemail by fixing the permanent flags and header fetch
 * list, refusing folder create and delete, and treating the folder as always existing. doSelect
 * sends SELECT or EXAMINE, takes the message count from the EXISTS response and the access mode
 * from OK response codes, and tries again once after a pause when the server answers NO with a
 * temporary-failure text. A second such NO makes handleSelectError throw a SelectExecuteException
 * whose user message depends on a stored per-account preference and on the slot's sales code or
 * device features. getAppendFlagList maps flags to the server keyword used when appending.
 */
package com.samsung.vvm.mail.store;

import com.samsung.vvm.R;
import com.samsung.vvm.Vmail;
import com.samsung.vvm.carrier.VolteUtility;
import com.samsung.vvm.carrier.vzw.volte.common.DeviceConfig;
import com.samsung.vvm.carrier.vzw.volte.exception.SelectExecuteException;
import com.samsung.vvm.common.MessagingException;
import com.samsung.vvm.common.Preference;
import com.samsung.vvm.common.mail.Flag;
import com.samsung.vvm.common.provider.Account;
import com.samsung.vvm.mail.store.imap.ImapResponse;
import com.samsung.vvm.mail.store.imap.ImapString;
import com.samsung.vvm.utils.Log;

import java.io.IOException;
import java.util.List;

public class VzwVolteImapFolder extends ImapFolder {

    VzwVolteImapFolder(ImapStore store, String name) {
        super(store, name);
        TAG = "UnifiedVVM_" + VzwVolteImapFolder.class.getSimpleName();
        PERMANENT_FLAGS = new Flag[] {
                Flag.DELETED, Flag.SEEN, Flag.FLAGGED, Flag.ANSWERED, Flag.CNS_GREETINGS_ON
        };
        long accountId = store.getAccountId();
        int phoneId = Account.getPhoneId(Vmail.getAppContext(), accountId);
        // The duration header name depends on the slot: X-MCPDuration when
        // VolteUtility.isAtcTlsKdoOnSlot is true for the phone id resolved from the store's
        // account, otherwise Content-Duration.
        FETCH_FIELD_HEADERS =
                "BODY.PEEK[HEADER.FIELDS (date subject from content-type to message-id "
                        + "X-Transcription-State Message-Context "
                        + (VolteUtility.isAtcTlsKdoOnSlot(Vmail.getAppContext(), phoneId) ? "X-MCPDuration" : "Content-Duration")
                        + " Importance Sensitivity"
                        + " X-CNS-Callback-Number X_CallBackNumber_was_changed X-CNS-Message-Context X-CNS-Media-Size X-Content-Pages)]";
    }

    /**
     * VZW will not allow this
     */
    @Override
    public boolean canCreate(FolderType type) {
        return false;
    }

    /**
     * VZW will not allow this.
     */
    @Override
    public boolean create(FolderType type) {
        Log.e(TAG, "CREATE folder is not allowed. return false always");
        return false;
    }

    /**
     * VZW will not allow this
     *
     * @param recurse ignored
     */
    @Override
    public void delete(boolean recurse) {
        Log.e(TAG, "DELETE folder is not allowed");
        throw new Error("ImapStore.delete() not yet implemented");
    }

    @Override
    public void doSelect(OpenMode openMode) throws MessagingException, IOException {
        Log.i(TAG, ">> doSelect <<");
        // Stays -1 unless an EXISTS response arrives, and that sentinel later decides whether the
        // select counts as a success.
        int mIdleMsgCount = -1;
        try {
            Integer retryCount = 0;
            // With maxRetry at 2 the loop body runs at most twice, the second time only after a NO
            // with one of the two temporary-failure texts.
            Integer maxRetry = 2;
            boolean retry;
            do {
                retry = false;
                retryCount++;
                Log.i(TAG, "## select examine command retryCount=" + retryCount + " maxRetryCount= " + maxRetry + "##");
                // READ_WRITE sends SELECT and any other mode sends EXAMINE, with the encoded
                // folder name in double quotes.
                String command = String.format(openMode == OpenMode.READ_WRITE ?
                        (new StringBuilder()).append("SELECT").append(" \"%s\"").toString() :
                        (new StringBuilder()).append("EXAMINE").append(" \"%s\"").toString(), new Object[]{
                        ImapStore.encodeFolderName(mName, mStore.pathPrefix)
                });
                List<ImapResponse> responses = mConnection.executeSimpleCommand(command, true, false);
                // Assumes read-write until an OK response carries a READ-ONLY code, even when the
                // folder was opened with EXAMINE.
                mMode = OpenMode.READ_WRITE;
                for (ImapResponse response : responses) {
                    if (response.isDataResponse(1, "EXISTS")) {
                        mIdleMsgCount = response.getStringOrEmpty(0).getNumberOrZero();
                    } else if (response.isOk()) {
                        ImapString flag = response.getResponseCodeOrEmpty();
                        if (flag.is("READ-ONLY")) {
                            mMode = OpenMode.READ_ONLY;
                        } else if (flag.is("READ-WRITE")) {
                            mMode = OpenMode.READ_WRITE;
                        }
                    } else if (response.isNo()) {
                        // Every NO overwrites retry, so only the last NO in the batch decides
                        // whether the loop repeats; a NO with any other text returns false and
                        // ends the loop.
                        retry = handleSelectError(response, retryCount);
                    } else if (response.isBad()) {
                        throw new MessagingException("BAD response, Can't open mailbox: " + response
                                .getStatusResponseTextOrEmpty());
                    }
                }
            } while (retry && retryCount < maxRetry);

            // Success needs an EXISTS count; for example, a lone NO with an unrecognised text
            // leaves the count at -1 and falls through to the exception.
            if (mIdleMsgCount != -1)
                return;

            throw new SelectExecuteException(30);
        } catch (MessagingException e) {
            Log.i(TAG, "doSelect: MessagingException" + e);
            e.printStackTrace();
            throw e;
        } catch (IOException e) {
            Log.i(TAG, "doSelect: MessagingException" + e);
            e.printStackTrace();
            throw e;
        } finally {
            // Runs on every exit, including exceptions, so mMessageCount can be left at -1 while
            // mExists is still set to true.
            mMessageCount = mIdleMsgCount;
            mExists = true;
        }
    }

    /**
     * Acts only on "internal error" or "Temporary not available", compared ignoring case. Any
     * other NO text returns without effect. The error branch needs retryCount of 2 or more; lower
     * counts sleep for 3 seconds instead and return true, so that the select is sent again.
     */
    private boolean handleSelectError(ImapResponse response, Integer retryCount) throws SelectExecuteException {
        String statusString = response.getStatusResponseTextOrEmpty().getString();
        if ("internal error".equalsIgnoreCase(statusString) || "Temporary not available".equalsIgnoreCase(statusString)) {
            if (retryCount >= 2) {
                Account account = Account.restoreAccountWithId(Vmail.getAppContext(), mStore.getAccountId());
                Log.i(TAG, "doSelect, mStore.getAccountId() = " + mStore.getAccountId() + ", restoreAccountWithId = " + account);
                int phoneId = -1;
                if (account != null)
                    phoneId = account.phoneId;

                // Maps the stored close_nut_done preference to 0 when true and -1 when false; with
                // no account, the lookup uses id -1.
                long closeNutDone = Preference.getBoolean("close_nut_done", account == null ? -1L : account.mId) ? 0L : -1L;
                String errMessage;
                if (closeNutDone == 0L) {
                    // The checks run in this order: CCT first, then isTlsKdoOnSlot, then ATC, then
                    // a generic message; the TLS branch formats no code number, and the others
                    // pass 9997 or 9989.
                    if (VolteUtility.getSalescodeDsds(Vmail.getAppContext(), phoneId).equals("CCT")) {
                        errMessage = String.format(Vmail.getAppContext().
                                getString(R.string.error_please_try_again_cct), Integer.valueOf(9997));
                    } else if (VolteUtility.isTlsKdoOnSlot(Vmail.getAppContext(), phoneId)) {
                        errMessage = String.format(Vmail.getAppContext().getString(R.string.error_please_try_again_tls));
                    } else if (VolteUtility.getSalescodeDsds(Vmail.getAppContext(), phoneId).equals("ATC")) {
                        errMessage = String.format(Vmail.getAppContext().getString(R.string.error_please_try_again_atc), Integer.valueOf(9989));
                    } else {
                        errMessage = String.format(Vmail.getAppContext().getString(R.string.error_please_try_again), Integer.valueOf(9989));
                    }
                } else if (DeviceConfig.isVerizonFeature(Vmail.getAppContext())) {
                    errMessage = String.format(Vmail.getAppContext().getString(R.string.error_sorry), Integer.valueOf(9989));
                } else if (VolteUtility.getSalescodeDsds(Vmail.getAppContext(), phoneId).equals("CCT")) {
                    errMessage = Vmail.getAppContext().getString(R.string.error_sorry_se_cct);
                } else {
                    errMessage = Vmail.getAppContext().getString(R.string.error_sorry_se);
                }
                // Carries both the raw server text and the chosen user-facing message.
                throw new SelectExecuteException(statusString, errMessage);
            } else {
                try {
                    Thread.sleep(3000L);
                } catch (InterruptedException e) {
                    Log.e(TAG, ">> issue in sleep for select retry <<");
                    e.printStackTrace();
                }
                return true;
            }
        }
        // Reached for any NO text other than the two temporary-failure messages.
        return false;
    }

    /**
     * STATUS is not allowed here, so the folder is assumed to exist.
     */
    @Override
    public boolean exists() {
        Log.i(TAG, "exists mName=" + mName + " STATUS is not allowed. return true always");
        return true;
    }

    @Override
    public String getAppendFlagList(Flag flags []) {
        StringBuilder flag = new StringBuilder();
        // Only CNS_GREETINGS_ON has a keyword; every other flag, such as SEEN or DELETED, is left
        // out of the append list.
        for (Flag volteMsgFlag : flags) {
            if (volteMsgFlag == Flag.CNS_GREETINGS_ON)
                flag.append(" $CNS-Greeting-On");
        }

        // Each keyword is appended with a leading space, so substring(1) drops the first space;
        // for example, [SEEN, CNS_GREETINGS_ON] gives "$CNS-Greeting-On", and [SEEN] gives an
        // empty string.
        return flag.length() <= 0 ? "" : flag.substring(1);
    }
}
