/*
 * Contract CommandHandler drives for each queued command: canProcess and needRetry gate it,
 * generateRequest and getRequest build the request, and handleResponse then onComplete follow a
 * 200 reply. On failure one on...Error callback runs, then cleanupForRetry, and the command is
 * re-posted with its add-to-head messages ahead of it.
 */
package com.samsung.vvm.common.rest;

import android.os.Message;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.List;

public interface IHttpCommand {

    String getRequest();

    void generateRequest();

    void handleResponse(InputStream in, HttpURLConnection urlConnection);

    int getTransactionState();

    int getSubId();

    boolean isUnique();

    boolean needRetry();

    String getServiceString();

    boolean canProcess();

    List<Message> getAddToHeadList();

    void setTransactionState(int state);

    void clearAddToHeadList();

    void onNetworkIoError();

    void onNetworkConnectionError();

    void onNetworkDisabled();

    void onHttpError(int responseCode);

    void onComplete();

    void onUnknownHostError(int respCode);

    void onSocketTimeoutError();

    int getMaxRetryCount();

    long getAccountId();

    boolean needRequest();

    int getCommandId();

    int getSimSlotIndex();

    void cleanupForRetry();

    boolean doStopNetwork();

    String getCommandName();

    CommandDump getCommandDump();

    String toString();

    void incrementRetryCount();

    boolean isTimeOut();
}
