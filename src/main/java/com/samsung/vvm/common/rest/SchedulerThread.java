/*
 * Background HandlerThread that owns the command queue. addCommand posts each command, keyed by
 * its command id, to a CommandHandler on this thread's looper, and kill quits that looper. The
 * thread must be started first, since addCommand drops commands while it is not alive.
 */
package com.samsung.vvm.common.rest;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.Process;

import com.samsung.vvm.utils.Log;

public class SchedulerThread extends HandlerThread implements
		IQueueOperations {

	private CommandHandler commandHandler = null;
	private IHttpServerHelper serverHelper;
	public SchedulerThread(String name, IHttpServerHelper server) {
		super(name, Process.THREAD_PRIORITY_BACKGROUND);
		this.serverHelper = server;
	}

	/**
	 * Created on first use; getLooper waits until the started thread has prepared its looper.
	 */
	private Handler getHandler() {
		if (null == commandHandler) {
			commandHandler = new CommandHandler(getLooper(), serverHelper);
		}
		return commandHandler;
	}

    @Override
    public void addCommand(IHttpCommand command) {
        Log.i("UnifiedVVM_SchedulerThread", "add command: " + command.toString() + " isAlive " + isAlive());
        if (!isAlive()) {
            return;
        }
        Message msg = Message.obtain();
        msg.obj = command;
        msg.what = command.getCommandId();
        // A non-unique command is dropped while a message with the same id is still queued; one
        // already being handled does not count.
        if (!command.isUnique() && getHandler().hasMessages(msg.what)) {
            Log.i("UnifiedVVM_SchedulerThread", "request exists, discarding new request");
            return;
        }
        getHandler().sendMessage(msg);
        // Matches the decrement in CommandHandler.handleMessage.
        commandHandler.incrementAutomicCounter();
    }

	@Override
	public boolean kill() {
		return quit();
	}
}
