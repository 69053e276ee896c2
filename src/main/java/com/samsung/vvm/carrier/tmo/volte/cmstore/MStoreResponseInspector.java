/*
 * Decides, for one pending request, whether an incoming message-store broadcast answers it and
 * whether that answer succeeded. The receiver builds one inspector per request, holding the
 * request's message type, slot, line number and greeting details. isRequestedResponse is called
 * first; for profile and greeting requests it reads the buffer row and caches the row's upload
 * status in the shared status field. isSuccessResponse then uses that cached status, or queries
 * the buffer row itself when nothing was cached, and reports success only when the status is 1.
 */
package com.samsung.vvm.carrier.tmo.volte.cmstore;

import android.content.ContentUris;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.samsung.android.util.SemLog;
import com.samsung.vvm.carrier.tmo.volte.service.TmoUtility;

/**
 * 요청에 대한 응답을 확인하기 위한 클래스
 */
class MStoreResponseInspector extends MStoreResponseReceiver.ResponseInspector {
    final String messageType;
    final int slot;
    final String lineNumber;
    final int greetingType;
    final String filePath;
    /**
     * Stays -1 until a matching profile or greeting row supplies its upload status;
     * isSuccessResponse treats -1 as not yet known and queries the buffer instead.
     */
    int status = -1; // request buffer status
    final MStoreResponseReceiver outerReceiver;

    MStoreResponseInspector(MStoreResponseReceiver responseReceiver,
                            String messageType, int slot,
                            String lineNumber,
                            int greetingType, String filePath) {
        // Qualified superclass constructor call, needed because ResponseInspector is an inner,
        // non-static class of the receiver.
        responseReceiver.super();
        this.outerReceiver = responseReceiver;
        this.messageType = messageType;
        this.slot = slot;
        this.lineNumber = lineNumber;
        this.greetingType = greetingType;
        this.filePath = filePath;
    }

    /**
     * Maps a request type to the profile_changetype value stored in a profile row, e.g.
     * "DEACTIVATE" gives 1; any other type gives -1.
     */
    private int toActionCode(String msgType) {
        switch (msgType) {
            case "ACTIVATE":
                return 0;
            case "DEACTIVATE":
                return 1;
            case "VOICEMAILTOTEXT":
                return 2;
        }
        return -1;
    }

    @Override
    public boolean isRequestedResponse(String msgType, long bufferDBId) {
        boolean isRequest = false;

        Cursor cursor = null;
        switch (messageType) {
            case "ACTIVATE":
            case "DEACTIVATE":
            case "VOICEMAILTOTEXT":
                // Activation, deactivation and voicemail-to-text requests are all answered by a
                // PROFILE message, so any other incoming type is rejected before the database is
                // queried.
                if (!TextUtils.equals("PROFILE", msgType)) {
                    return false;
                }

                // Check response
                cursor = MStoreDataImporter.queryMStoreDatabase(ContentUris.withAppendedId(slot == 0 ? MStoreMessageProviderContract.CONTENT_URI_MSTORE_PROFILE :
                                MStoreMessageProviderContract.CONTENT_URI_MSTORE_PROFILE_SLOT2, bufferDBId),
                        new String[]{
                                "linenum",
                                "profile_changetype",
                                "uploadstatus"
                        }, null, null, null, outerReceiver.context);

                try {
                    // Only the first row of the lookup is inspected; a null or empty cursor leaves
                    // isRequest false.
                    if (cursor != null && cursor.moveToNext()) {
                        TmoUtility.printLogForCursor("UnifiedVVM_MStoreResponseReceiver - " + messageType, cursor);
                        String accountNumberPassCase = cursor.getString(0);
                        int profileChangeType = cursor.getInt(1);
                        // A row matches when its change type equals this request's action and the
                        // trailing digits of its line number agree with the requested line; e.g. a
                        // DEACTIVATE request needs change type 1.
                        isRequest = profileChangeType == toActionCode(messageType) && outerReceiver.endsWithSameDigits(accountNumberPassCase, this.lineNumber);
                        if (isRequest) {
                            // Cache the upload status so isSuccessResponse can use it without
                            // querying again.
                            status = cursor.getInt(2);
                        }
                    }
                } finally {
                    if (cursor != null && !cursor.isClosed()) {
                        cursor.close();
                    }
                }
                break;

            case "PIN":
                isRequest = true; // Assume that the received PIN message correspond to the request.
                // Otherwise, we need bufferDBId in PIN message to compare with bufferDBId in request.
                break;

            case "V2TLANGUAGE":
                isRequest = true; // Assume that the received V2T_LANGUAGE message correspond to
                // the request.
                break;

            case "GREETING":
                // Greeting requests accept only GREETING messages.
                if (!TextUtils.equals(msgType, messageType))
                    return false;

                // Check response
                cursor = MStoreDataImporter.queryMStoreDatabase(ContentUris.withAppendedId(slot == 0 ? MStoreMessageProviderContract.CONTENT_URI_MSTORE_GREETING
                                : MStoreMessageProviderContract.CONTENT_URI_MSTORE_GREETING_SLOT2, bufferDBId),
                        new String[]{
                                "account_number",
                                "uploadstatus",
                                "greetingtype",
                                "filepath",
                                "flags"
                        }, null, null, null, outerReceiver.context);

                try {
                    if (cursor != null && cursor.moveToNext()) {
                        TmoUtility.printLogForCursor("UnifiedVVM_MStoreResponseReceiver - " + messageType, cursor);
                        String accountNumber = cursor.getString(0);
                        int fileType = cursor.getInt(2);
                        String greetingPathResponse = cursor.getString(3);
                        // A greeting row matches when the line digits agree and matchesFilePath
                        // accepts the greeting type and file path; greeting type 0 matches on type
                        // alone.
                        isRequest = outerReceiver.endsWithSameDigits(accountNumber, this.lineNumber)
                                && outerReceiver.matchesFilePath(greetingType, fileType, filePath, greetingPathResponse);
                        if (isRequest) {
                            status = cursor.getInt(1);
                            Log.i("UnifiedVVM_MStoreResponseReceiver", "status " + status);
                        }
                    }
                } finally {
                    if (cursor != null && !cursor.isClosed()) {
                        cursor.close();
                    }
                }
                break;

            case "VVMDATA":
                isRequest = true;
                break;
        }
        // A request type not named in the switch returns false.
        return isRequest;
    }

    @Override
    public boolean isSuccessResponse(long rowId) {
        int result = -1;
        SemLog.secI("UnifiedVVM_MStoreResponseReceiver - isSuccessResponse", "bufferDBId : " + rowId + ", status : " + status);
        // Query only when isRequestedResponse cached nothing, as for PIN and V2TLANGUAGE requests
        // or a row that did not match.
        if (status == -1) {
            Uri uri = null;
            // Selects the buffer table by request type and slot; V2TLANGUAGE is read from the
            // profile table, and any type not listed, such as VVMDATA, is taken as status 1
            // without a query.
            switch (messageType) {
                case "ACTIVATE":
                case "DEACTIVATE":
                case "VOICEMAILTOTEXT":
                case "V2TLANGUAGE":
                    uri = slot == 0 ? MStoreMessageProviderContract.CONTENT_URI_MSTORE_PROFILE : MStoreMessageProviderContract.CONTENT_URI_MSTORE_PROFILE_SLOT2;
                    break;
                case "PIN":
                    uri = slot == 0 ? MStoreMessageProviderContract.CONTENT_URI_MSTORE_PIN : MStoreMessageProviderContract.CONTENT_URI_MSTORE_PIN_SLOT2;
                    break;
                case "GREETING":
                    uri = slot == 0 ? MStoreMessageProviderContract.CONTENT_URI_MSTORE_GREETING : MStoreMessageProviderContract.CONTENT_URI_MSTORE_GREETING_SLOT2;
                    break;
                default:
                    status = 1;
                    break;
            }
            if (uri != null) {
                // queryBufferStatus returns -1 when the row cannot be read, which then counts as
                // failure.
                status = outerReceiver.queryBufferStatus(uri, rowId);
            }
        }
        if (status == 1) {
            result = 1;
        }
        // Success means exactly status 1; e.g. a cached status of 2 or an unread row's -1 both
        // give false.
        return result == 1;
    }
}
