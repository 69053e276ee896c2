/*
 * Supplies network settings and each command's connection; an IOException or MessagingException
 * from getHttpConnection makes CommandHandler re-queue the command.
 */
package com.samsung.vvm.common.rest;

import com.samsung.vvm.common.MessagingException;

import java.io.IOException;
import java.net.HttpURLConnection;

public interface IHttpServerHelper {
    HttpURLConnection getHttpConnection(IHttpCommand command) throws MessagingException, IOException;

    long getNetworkStartTimeout();

    void setStartNetwrokFeature(boolean feature);

    boolean getStartNetwrokFeature();

    int getNetworkCapability();

    String getRequestUrl(IHttpCommand command);

    void setNetCapability(int capability);

    long getNetworkStartRetryCount();

}
