/*
 * Names recording kinds; buildFilePath puts VOICEMAIL into file names.
 */
package com.samsung.vvm.view;

public enum RecorderType {
	VOICEMAIL, GREETINGS
}
