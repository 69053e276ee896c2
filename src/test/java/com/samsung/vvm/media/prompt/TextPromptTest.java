/*
 * Checks that TextPrompt shows the message as a toast at once, but reports completion with the
 * given id only after the main looper runs. The callback is therefore posted to the UI thread
 * rather than called inside playMessage.
 */
package com.samsung.vvm.media.prompt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.os.Looper;

import com.samsung.vvm.media.IPromptCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TextPromptTest {
    @Test
    public void playMessageShowsTheTextAndReportsCompletionOnTheUiThread() {
        // A one-slot array lets the anonymous callback store a value that the test reads back; it
        // stays null until onPromtCompleted fires.
        final String[] completed = new String[1];
        TextPrompt prompt = new TextPrompt(RuntimeEnvironment.getApplication(), new IPromptCallback() {
            @Override
            public void onPromtCompleted(String message) {
                completed[0] = message;
            }

            @Override
            public void onPromtError(int messsageType, String message) {
            }
        });

        prompt.playMessage("Your mailbox is full", "call-1");

        assertEquals("Your mailbox is full", ShadowToast.getTextOfLatestToast());
        // Null here shows that playMessage returned before the completion was delivered.
        assertNull(completed[0]);
        // Running the main looper's queued work is what delivers the posted completion with
        // "call-1".
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("call-1", completed[0]);
    }
}
