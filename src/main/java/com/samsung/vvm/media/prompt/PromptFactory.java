/*
 * Builds the prompt implementation for a type constant: spoken text, an on-screen toast, or
 * nothing.
 */
package com.samsung.vvm.media.prompt;

import android.content.Context;

import com.samsung.vvm.media.IPrompt;
import com.samsung.vvm.media.IPromptCallback;

public class PromptFactory {

	public static final int VOICE_PROMPT = 0;
	public static final int TEXT_PROMPT = 1;
	public static final int NO_PROMPT = 2;

	public static IPrompt getPlaylistPrompt(Context context,
			IPromptCallback callback, int type) {
		IPrompt prompt;
		switch (type) {
		case (VOICE_PROMPT):
			prompt = new VoicePrompt(context, callback);
			break;
		case (TEXT_PROMPT):
			prompt = new TextPrompt(context, callback);
			break;
		case (NO_PROMPT):
			prompt = new NoPrompt(callback);
			break;
		// Any unrecognised type, for example 5 or -1, falls back to a voice prompt rather than
		// failing.
		default:
			prompt = new VoicePrompt(context, callback);
		}
		return prompt;
	}
}
