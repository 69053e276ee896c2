/*
 * A prompt that plays nothing. Each playMessage reports completion for the given call id straight
 * away, posted through a handler bound to the thread that constructed the prompt.
 */
package com.samsung.vvm.media.prompt;

import android.os.Handler;

import com.samsung.vvm.media.IPrompt;
import com.samsung.vvm.media.IPromptCallback;

public class NoPrompt implements IPrompt {

	private IPromptCallback callback;

	public NoPrompt(IPromptCallback callback) {
		this.callback = new PromptCallbackUiThreadWrapper(new Handler(),
				callback);
	}

	@Override
	public void release() {

	}

	@Override
	public void playMessage(String ttsMessage, String callId) {
		callback.onPromtCompleted(callId);
	}

	@Override
	public void stopMessage() {
	}
}
