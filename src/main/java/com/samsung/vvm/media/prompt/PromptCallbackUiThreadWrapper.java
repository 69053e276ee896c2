/*
 * Forwards prompt completion and error callbacks to a wrapped callback by posting them to a
 * Handler, so they run on that handler's thread.
 */
package com.samsung.vvm.media.prompt;

import android.os.Handler;

import com.samsung.vvm.media.IPromptCallback;

public class PromptCallbackUiThreadWrapper implements IPromptCallback {

	private Handler handler;
	private IPromptCallback callback;

	public PromptCallbackUiThreadWrapper(Handler handler,
			IPromptCallback callback) {
		this.handler = handler;
		this.callback = callback;
	}

	private void runOnHandler(Runnable runnable) {
		// With no handler, the callback runs synchronously on the caller's thread instead of being
		// queued.
		if (handler == null) {
			runnable.run();
		} else {
			handler.post(runnable);
		}
	}

	@Override
	public void onPromtCompleted(final String callId) {
		runOnHandler(new Runnable() {
			@Override
			public void run() {
				callback.onPromtCompleted(callId);
			}
		});
	}

	@Override
	public void onPromtError(final int what, final String callId) {
		runOnHandler(new Runnable() {
			@Override
			public void run() {
				callback.onPromtError(what, callId);
			}
		});
	}
}
