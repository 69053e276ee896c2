/*
 * Runs queued HTTP commands one at a time on a looper thread, where each Message carries an
 * IHttpCommand in obj. handleMessage screens the command with canExecute, opens a connection
 * through IHttpServerHelper and hands a 200 response to the command. Network and HTTP failures,
 * and a finished command that still reports needRetry, go through handleError. handleError calls
 * the matching callback, lets the command clean up and puts a copy of the message back at the
 * front of the queue.
 */
package com.samsung.vvm.common.rest;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.LogPrinter;

import com.samsung.vvm.common.MessagingException;
import com.samsung.vvm.connectivity.ConnectionManager;
import com.samsung.vvm.utils.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.concurrent.atomic.AtomicInteger;

public class CommandHandler extends Handler {

    private IHttpServerHelper serverHelper;
    private ConnectionManager connectionManager;
    /**
     * Counts messages posted by this handler and by SchedulerThread, minus those handled; it is
     * only logged and decides nothing.
     */
    private AtomicInteger retryCounter = new AtomicInteger();

    public CommandHandler(Looper looper, IHttpServerHelper server) {
        super(looper);
        serverHelper = server;
        connectionManager = ConnectionManager.getInstance();
    }

    /**
     * A copy is posted because the looper recycles the handled message once handleMessage returns.
     * Each later front post goes ahead of the earlier ones, so a retried message M with an
     * add-to-head list [A, B] leaves the queue starting B, A, M. The list is then cleared so those
     * messages are not posted again on the next retry.
     */
    private void enqueueAtFront(Message message) {
        if (!Thread.currentThread().isAlive()) {
            Log.i("UnifiedVVM_CommandHandler", " Thread exited, can not add to head : " + ((IHttpCommand) message.obj).toString());
            return;
        }
        Message msg = Message.obtain(message);
        sendMessageAtFrontOfQueue(msg);
        incrementAutomicCounter();
        if (((IHttpCommand) msg.obj).getAddToHeadList() != null) {
            for (Message message2 : ((IHttpCommand) msg.obj).getAddToHeadList()) {
                sendMessageAtFrontOfQueue(Message.obtain(message2));
                incrementAutomicCounter();
            }
            ((IHttpCommand) msg.obj).clearAddToHeadList();
        }

    }

    private void decrementCounter() {
        retryCounter.decrementAndGet();
        Log.i("UnifiedVVM_CommandHandler", "decementAutomicCounter : " + retryCounter.get());
    }

    /**
     * Returns true only when the command should be sent now. A command whose needRetry is false is
     * completed here and never sent. Network checks run before generateRequest, so an unreachable
     * network re-queues without building a request, while a failed request build is logged and
     * dropped without re-queueing.
     */
    private Boolean canExecute(IHttpCommand command, Message msg) {
        if (command == null) {
            return false;
        } else if (!command.canProcess()) {
            return false;
        } else {
            if (!command.needRetry()) {
                command.onComplete();
            } else {
                Log.i("UnifiedVVM_CommandHandler", " executing command " + command.toString());
                dump(new LogPrinter(3, " Looper Queue Details > "), "-");
                command.setTransactionState(RestConstants.TRANSACTION_IN_PROGRESS);

                if (!connectionManager.isMobileDataEnabled() && !connectionManager.isWiFiOn()) {
                    handleError(msg, ErrorType.NETWORK_DISABLED, 0);
                } else if (connectionManager.isAnyDataPresent(command.getSubId())) {
                    command.generateRequest();
                    // A command that needs no request may proceed without one; otherwise a null or
                    // empty request blocks sending.
                    if (!command.needRequest() || (command.getRequest() != null && !command.getRequest().isEmpty())) {
                        return true;
                    } else {
                        Log.i("UnifiedVVM_CommandHandler", "Request formation failed. Some Logical error");
                    }
                } else {
                    Log.e("UnifiedVVM_CommandHandler", "Sim is absent or no data present");
                    handleError(msg, ErrorType.NETWORK_CONNECTION_ERROR, 0);
                }
            }
        }
        return false;
    }

    /**
     * NO_ERROR has no case, so it only cleans up and re-queues. Every path here re-queues, so a
     * command leaves the queue only when its own canProcess or needRetry turns false in
     * canExecute.
     */
    private void handleError(Message msg, ErrorType err, int responseCode) {
        IHttpCommand command = (IHttpCommand) msg.obj;
        Log.i("UnifiedVVM_CommandHandler", "handle retry: " + err);
        switch (err) {
            case NETWORK_IO_ERROR:
                command.onNetworkIoError();
                break;
            case NETWORK_DISABLED:
                command.onNetworkDisabled();
                break;
            case NETWORK_CONNECTION_ERROR:
                command.onNetworkConnectionError();
                break;
            case HTTP_ERROR:
                command.onHttpError(responseCode);
                break;
            case HTTP_UNKNOWN_HOST:
                command.onUnknownHostError(responseCode);
                break;
            case SOCKET_TIMEOUT:
                command.onSocketTimeoutError();
                break;
            default:
                break;
        }
        command.cleanupForRetry();
        enqueueAtFront(msg);
    }

    private enum ErrorType {
        NO_ERROR, NETWORK_IO_ERROR, NETWORK_CONNECTION_ERROR, NETWORK_DISABLED, HTTP_ERROR, HTTP_UNKNOWN_HOST, SOCKET_TIMEOUT
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        // Balances the increment made when this message was posted.
        decrementCounter();
        IHttpCommand command = (IHttpCommand) msg.obj;
        HttpURLConnection urlConnection = null;
        if (!canExecute(command, msg)) {
            return;
        }
        InputStream in = null;
        try {
            urlConnection = serverHelper.getHttpConnection(command);
            int responseCode = urlConnection.getResponseCode();
            Log.i("UnifiedVVM_CommandHandler", "Http Response status code =" + responseCode);
            command.getCommandDump().add(CommandDump.HTTP_STATUS, Integer.toString(responseCode));
            // Any status other than 200, for example 503, goes to onHttpError with that code.
            if (HttpURLConnection.HTTP_OK != responseCode) {
                handleError(msg, ErrorType.HTTP_ERROR, urlConnection.getResponseCode());
                return;
            }
            in = urlConnection.getInputStream();
            if (in == null) {
                Log.i("UnifiedVVM_CommandHandler", " response is NULL");
                handleError(msg, ErrorType.NETWORK_CONNECTION_ERROR, -1);
                return;
            }

            command.handleResponse(in, urlConnection);
            command.onComplete();
        } catch (UnknownHostException e) {
            e.printStackTrace();
            handleError(msg, ErrorType.HTTP_UNKNOWN_HOST, 0);
            return;
        } catch (SocketTimeoutException e) {
            e.printStackTrace();
            handleError(msg, ErrorType.SOCKET_TIMEOUT, 0);
            return;
        } catch (IOException e) {
            e.printStackTrace();
            handleError(msg, ErrorType.NETWORK_IO_ERROR, 0);
            return;
        } catch (MessagingException e) {
            e.printStackTrace();
            handleError(msg, ErrorType.NETWORK_IO_ERROR, 0);
            return;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (urlConnection != null) {
                InputStream errorStream = urlConnection.getErrorStream();
                if (errorStream != null) {
                    try {
                        errorStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                urlConnection.disconnect();
            }
        }
        // Reached only after a 200 response was handled; a command that still wants another round
        // is re-queued through the NO_ERROR path.
        if (command.needRetry()) {
            handleError(msg, ErrorType.NO_ERROR, -1);
        }
    }

    public void incrementAutomicCounter() {
        retryCounter.incrementAndGet();
    }
}
