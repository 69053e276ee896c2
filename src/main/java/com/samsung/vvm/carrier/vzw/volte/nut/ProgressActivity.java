/*
 * Full-screen progress display whose text comes from the "content" extra or the saved state. It
 * registers a listener with the shared ProgressStateNotifier. A notifier finish closes the screen,
 * and a text update replaces the message. The cancel button sets result 15 and asks the notifier
 * to finish, which reaches every registered listener, not only this one. Back press is ignored,
 * and onPostCreate tells all listeners the screen exists.
 */
package com.samsung.vvm.carrier.vzw.volte.nut;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.samsung.vvm.R;
import com.samsung.vvm.activity.UiUtilities;
import com.samsung.vvm.utils.Log;

public class ProgressActivity extends BaseNutActivity {

    private static final String       logTag = "UnifiedVVM_" + ProgressActivity.class.getSimpleName();

    private String                    content;

    private TextView                  progressText;

    private TextView                  cancelButton;

    private ProgressStateNotifier     notifier;

    private ProgressListener          listener;

    public ProgressActivity() {
        // All instances share the singleton notifier, so events sent by other screens reach this
        // one.
        notifier = ProgressStateNotifier.getInstance();
    }

    /**
     * Inflates the layout and rebinds both views; it runs in onCreate and again on each
     * configuration change.
     */
    private void setupView() {
        setContentView(R.layout.nut_progress);
        progressText = (TextView) UiUtilities.getView(this, R.id.progress_text);
        if (null != content) {
            progressText.setText(content);
        }
        cancelButton = (TextView) UiUtilities.getView(this, R.id.btn_cancel);

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The result is set before finishProgress because the listener finishes this
                // activity during that call.
                setResult(15);
                notifier.finishProgress();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back press is ignored while progress is shown.
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The layout is rebuilt on configuration change. setupView reapplies the stored content to
        // progressText.
        setupView();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        content = intent.getStringExtra("content");
        // Saved text replaces the intent extra, so text updated at runtime survives recreation.
        if (null != savedInstanceState) {
            content = savedInstanceState.getString("content");
        }
        setupView();
        listener = new ProgressListener();
        Log.i(logTag, "onCreate progress addListner");
        notifier.addListner(listener);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Also removed in onFinishProgress; removing an absent listener from the list has no
        // effect.
        notifier.removeListner(listener);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Listeners are told only after creation completes; this screen's own onProgressCreated
        // does nothing.
        notifier.progressCreated();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("content", content);
    }

    class ProgressListener extends ProgressStateNotifier.ProgressResult {

        @Override
        void onFinishProgress() {
            // Unregisters before finishing, so later events do not reach a finishing activity.
            notifier.removeListner(listener);
            finish();
            overridePendingTransition(R.anim.createin, R.anim.createout);
        }

        @Override
        void onProgressCreated() {

        }

        @Override
        void onUpdateProgressText(String value) {
            // Kept in content so the text survives configuration changes and the saved state.
            content = value;
            progressText.setText(content);
        }
    }
}
