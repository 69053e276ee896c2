/*
 * Reports the end or failure of a spoken prompt, identified by its message text.
 */
package com.samsung.vvm.media;

/**
 * Prompt interface
 */
public interface IPromptCallback {
    void onPromtCompleted(String message);
    void onPromtError(int messsageType, String message);
}
