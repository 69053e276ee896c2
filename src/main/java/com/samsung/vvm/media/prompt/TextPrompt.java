/*
 * Shows each prompt message as a short toast and reports completion through a handler-posted
 * callback. release and stopMessage do nothing.
 */
package com.samsung.vvm.media.prompt;

import android.content.Context;
import android.os.Handler;
import android.widget.Toast;

import com.samsung.vvm.media.IPrompt;
import com.samsung.vvm.media.IPromptCallback;

public class TextPrompt implements IPrompt {

	private IPromptCallback callback;
	private Context context;

	public TextPrompt(Context context, IPromptCallback callback) {
		this.context = context;
		this.callback = new PromptCallbackUiThreadWrapper(new Handler(),
				callback);
	}

	@Override
	public void release() {

	}

	@Override
	public void playMessage(String ttsMessage, String callId) {
		Toast.makeText(context, ttsMessage, Toast.LENGTH_SHORT).show();
		// Completion is signalled right after show, without waiting for the toast to disappear.
		callback.onPromtCompleted(callId);
	}

	@Override
	public void stopMessage() {
	}
}
