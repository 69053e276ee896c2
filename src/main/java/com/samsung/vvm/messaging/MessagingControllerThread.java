/*
 * Runs queued messaging commands one at a time on a single background thread started with the
 * singleton. Producers call add from any thread; run takes each command, picks a controller from
 * the carrier code of the command's SIM slot, and hands over the command together with the shared
 * queue and whether it was empty after the take.
 */
package com.samsung.vvm.messaging;

import android.content.Context;

import com.samsung.vvm.Vmail;
import com.samsung.vvm.carrier.Carrier;
import com.samsung.vvm.carrier.att.volte.AttMessagingController;
import com.samsung.vvm.carrier.googlefi.GoogleFiMessagingController;
import com.samsung.vvm.carrier.tmo.volte.TmoMessagingController;
import com.samsung.vvm.carrier.vzw.volte.VzwMessagingController;
import com.samsung.vvm.utils.Log;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/* This class has a single thread execute the queued commands one by one,
 * passing each to the messaging controller of its carrier.
 */
public class MessagingControllerThread implements Runnable {
    private Thread thread;
    private Context context = Vmail.getAppContext();
    // The queue must exist before the instance starts its thread.
    private static final BlockingQueue<IMessagingCommand> commandQueue = new LinkedBlockingQueue<>();
    private static final MessagingControllerThread instance = new MessagingControllerThread();

    public void add(IMessagingCommand command) {
        commandQueue.add(command);
    }

    public void flush() {
        commandQueue.clear();
    }

    /**
     * Relies on the commands' equals; DefaultMessagingCommand does not override it, so for those
     * this is an identity check.
     */
    public boolean queueContainsCommand(IMessagingCommand command) {
        return commandQueue.contains(command);
    }

    private MessagingControllerThread() {
        thread = new Thread(this, "thMessagingController");
        thread.start();
    }

    public static MessagingControllerThread getInstance() {
        return instance;
    }

    @Override
    public void run() {
        Log.i("UnifiedVVM_MessagingControllerRunnable", "run ::");
        android.os.Process
                .setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
        while (true) {
            IMessagingCommand command = null;
            try {
                // take blocks until a command arrives; an interrupt leaves command null, and the
                // loop simply waits again, so the thread never exits.
                command = commandQueue.take();
            } catch (InterruptedException e) {
                Log.d("UnifiedVVM_MessagingControllerRunnable", "run, exception, e = " + e);
            }
            if (command == null) {
                continue;
            }
            MessagingControllerHelper messagingController = getMessagingController(
                    command.getSimSlotIndex());
            // The isEmpty value tells the controller whether any command was still waiting at that
            // moment.
            messagingController.run(command, commandQueue.isEmpty(), commandQueue);
        }
    }

    public MessagingControllerHelper getMessagingController(int effectiveSlotIndex) {
        String carrierCode = Carrier.getParentSalesCode(effectiveSlotIndex);
        // The parent sales code must be non-null, since switching on a null String throws
        // NullPointerException; any code not listed goes to the default controller.
        switch (carrierCode) {
            case "TMO":
                return TmoMessagingController.getInstance(context, null);
            case "XAA":
                return GoogleFiMessagingController.getInstance(context, null);
            case "ATT":
                return AttMessagingController.getInstance(context, null);
            default:
                return VzwMessagingController.getInstance(context, null);
        }
    }
}
