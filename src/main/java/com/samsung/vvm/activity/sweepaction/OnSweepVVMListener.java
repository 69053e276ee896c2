/*
 * Draws and resolves swipe gestures on list rows for SemSweepListAnimator. onSweepStart notifies
 * the OnSweepActionCallback, loads the archive icon and its text, and measures the row. It then
 * returns either sweepConfig filled with texts, colors and icons, or a configuration with both
 * flags false. onSweep paints an icon and a centered label on each frame. onSweepEnd turns the
 * final swipe direction into a CALL, MESSAGE or CANCEL action and updates the ListView's enabled
 * and long-click state. onSweepStart sets rowWidth, archiveIcon and swipedLeft, which the later
 * calls read, so it has to run first for each gesture.
 */
package com.samsung.vvm.activity.sweepaction;

import android.animation.Animator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.widget.ListView;

import com.samsung.android.animation.SemSweepListAnimator;
import com.samsung.android.util.SemLog;
import com.samsung.vvm.R;
import com.samsung.vvm.activity.sweepaction.interpolator.InterpolatorConstant;

public class OnSweepVVMListener implements SemSweepListAnimator.OnSweepListener {

    private static final String TAG = "UnifiedVVM_OnSweepVVMListener";
    private Context context;
    private OnSweepActionCallback callback;
    private int childId;
    private boolean deleteOnly;
    /**
     * Configuration with both flags false, returned when isSweepEnabled refuses the row.
     */
    private SemSweepListAnimator.SweepConfiguration noSweepConfig;
    private Drawable archiveIcon;
    private Drawable deleteIcon;
    private View fadeOutView;
    private int leftPadding;
    private int rightPadding;
    private ISweepActionEnabledChecker enabledChecker;
    private Paint textPaint;
    private int textSize;
    private String saveText;
    private String deleteText;
    private int rowWidth;
    private int rowHeight;
    /**
     * onSweep draws icons and text only when this is 1.
     */
    private int sweepType;
    private SemSweepListAnimator.SweepConfiguration sweepConfig;
    private ListView listView;
    /**
     * onSweepEnd sets this when the final value is negative, and each onSweepStart clears it. With
     * deleteOnly, it decides whether long-click comes back.
     */
    private boolean swipedLeft;
    private String noNumberText;

    public interface ISweepActionEnabledChecker {
        /* true for the enabled , false for the disabled*/
        boolean isEnabled();
    }

    public OnSweepVVMListener(Context context, int childId, ListView listView, int sweepType,
                              OnSweepActionCallback callback,  ISweepActionEnabledChecker enabledChecker,
                              boolean deleteOnly) {

        // A null callback fails at once, because every sweep stage calls it. Resources are loaded
        // right away so that paddings, text size and configurations exist before the first
        // gesture.
        if (null == callback) {
            throw new RuntimeException("Error : OnSweepActionCallback is null, should forward " +
                    "OnSweepActionCallback instance");
        }

        this.context = context;
        this.childId = childId;
        this.sweepType = sweepType;
        this.callback = callback;
        this.enabledChecker = enabledChecker;
        this.listView = listView;
        this.deleteOnly = deleteOnly;
        initResources();
    }


    /**
     * Places the drawable at its intrinsic size, centered vertically in a row of the given height
     * and shifted sideways. The archive icon moves by minus rightPadding and any other drawable by
     * leftPadding. For example, a 48 px icon in a 120 px row gets top (120 - 48) / 2 = 36.
     */
    private void positionDrawable(Drawable drawable, int height) {
        if (drawable != null) {
            int paddding = drawable.equals(archiveIcon) ? -rightPadding : leftPadding;
            Rect rect = new Rect();
            rect.left = 0;
            rect.right = drawable.getIntrinsicWidth();
            rect.top = 0;
            rect.bottom = drawable.getIntrinsicHeight();
            int topPaddding = (height - drawable.getIntrinsicHeight()) / 2;
            rect.offset(paddding, topPaddding);
            drawable.setBounds(rect);
        }
    }


    /**
     * Centers text in the canvas clip area using the measured glyph bounds. With a 1000 px wide
     * clip and bounds left 2, width 200, x = 500 - 100 - 2 = 398; y likewise subtracts r.bottom so
     * descenders stay inside. getTextBounds overwrites the initial 300 x 200 rectangle.
     */
    private void drawCenteredText(final Canvas canvas, final Paint paint, final String text) {
        int paintHeight = canvas.getClipBounds().height();
        int paintWidth = canvas.getClipBounds().width();
        Rect r = new Rect(0, 0, 300, 200);
        paint.setTextAlign(Paint.Align.LEFT);
        paint.getTextBounds(text, 0, text.length(), r);
        float x = paintWidth / 2f - r.width() / 2f - r.left;
        float y = paintHeight / 2f + r.height() / 2f - r.bottom;
        canvas.drawText(text, x, y, paint);
    }

    private void initResources() {
        deleteIcon = context.getResources().getDrawable(R.drawable.swipe_delete);
        deleteText = context.getText(R.string.show_delete_option).toString();
        noNumberText = context.getText(R.string.no_number_text).toString();
        // deleteOnly picks the configuration built with (false, true) over the one built with
        // (true, true). That same instance is returned and mutated on every enabled sweep.
        sweepConfig = deleteOnly ? new SemSweepListAnimator.SweepConfiguration(false, true) : new
                SemSweepListAnimator.SweepConfiguration(true, true);
        noSweepConfig = new SemSweepListAnimator.SweepConfiguration(false, false);
        leftPadding = context.getResources().getDimensionPixelSize(
                R.dimen.sweep_action_bar_left_padding);
        rightPadding = context.getResources().getDimensionPixelSize(
                R.dimen.sweep_action_bar_right_padding);
        textSize = context.getResources().getDimensionPixelSize(R.dimen.sweep_action_bar_text_size);
        textPaint = new Paint();
        textPaint.setColor(context.getResources().getColor(R.color.letter_text_color));
        textPaint.setTextSize(context.getResources().getDimensionPixelSize(R.dimen
                .sweep_action_bar_text_size));
    }
    /**
     * A row can be swiped only when the animator-wide checker and the per-row callback both allow
     * it.
     */
    private boolean isSweepEnabled(int position) {
        return enabledChecker.isEnabled() && callback.isEnabled(position);
    }

    /**
     * Fades fadeOutView to alpha 0, or back to 1, over 150 ms, and skips when no view is set or
     * the animator is disabled. The view is disabled while it animates. On both end and cancel it
     * is re-enabled and its alpha pinned to the target, so an interrupted fade does not leave it
     * half transparent. cancel() stops any fade still running before the new one starts.
     */
    private void animateFadeOut(final boolean fadeOut) {
        SemLog.secI(TAG, "onSweepWithFadeOut - fadeOut = " + fadeOut + " / mAnimateView = "
                + fadeOutView + " / enabled = " + enabledChecker.isEnabled());

        if ((fadeOutView != null) && enabledChecker.isEnabled()) {
            final float endAlpha = fadeOut ? 0F : 1F;
            fadeOutView.setEnabled(false);
            ViewPropertyAnimator animator = fadeOutView.animate();
            animator.cancel();
            animator.setInterpolator(InterpolatorConstant.SINE_IN_OUT_80).alpha(endAlpha).
                    setDuration(150).setListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationEnd(Animator arg0) {
                    SemLog.secI(TAG, "SweepWithFadeOut animation end");
                    fadeOutView.setEnabled(true);
                    fadeOutView.setAlpha(endAlpha);
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }

                @Override
                public void onAnimationCancel(Animator animator) {
                    SemLog.secI(TAG, "SweepWithFadeOut animation cancel");
                    fadeOutView.setEnabled(true);
                    fadeOutView.setAlpha(endAlpha);
                }

                @Override
                public void onAnimationStart(Animator animation) {
                    SemLog.secI(TAG, "SweepWithFadeOut animation start");
                }

            });
        }
    }

    /**
     * onSweepStart reloads these at every gesture, so archiveIcon is null until the first gesture
     * begins, and onSweep depends on this having run.
     */
    private void loadIcons() {

        archiveIcon = context.getResources().getDrawable(R.drawable.swipe_archive);
        saveText = context.getResources().getString(R.string.show_save_option);
    }

    @Override
    public void onSweep(int position, float sweepValue, Canvas canvas) {
        int saveCount;
        SemLog.secI(TAG, "onSweep / pos = " + position + " / progress = " + sweepValue);

        // Icons and text are only drawn for sweep type 1
        if (sweepType != 1) {
            return;
        }

        // A positive value paints the archive icon at the row's right edge by translating by
        // rowWidth minus the icon width. This happens inside save/restore so the shift does not
        // move the label drawn next. The label falls back to noNumberText when the callback has no
        // number.
        if (sweepValue > 0) {// Swipe Left to Right
            saveCount = canvas.save();
            canvas.translate(rowWidth - archiveIcon.getIntrinsicWidth(), 0);
            archiveIcon.draw(canvas);
            canvas.restoreToCount(saveCount);
            drawCenteredText(canvas, textPaint, callback.getPhoneNumber(position)!= null ?
                    saveText : noNumberText);
        } else {
            // Zero or negative progress draws the delete icon where positionDrawable placed it, at
            // the left padding.
            deleteIcon.draw(canvas);
            drawCenteredText(canvas, textPaint, callback.getPhoneNumber(position)!=null ?
                    deleteText : noNumberText);
        }
    }

    @Override
    public void onSweepEnd(int position, float sweepValue) {

        // The sign of the final value decides the action: positive gives CALL, negative gives
        // MESSAGE and sets swipedLeft, and zero stays CANCEL.
        int action = OnSweepActionCallback.SWEEP_ACTION_CANCEL;
        if (sweepValue > 0) {
            action = OnSweepActionCallback.SWEEP_ACTION_CALL;
        } else if (sweepValue < 0) {
            swipedLeft = true;
            action = OnSweepActionCallback.SWEEP_ACTION_MESSAGE;
        }
        SemLog.secI(TAG, "onSweepEnd / pos = " + position + " / action = " + action);
        // The callback hears every action, CANCEL included, before the fade-in and the list state
        // change.
        callback.onSweepActionFired(position, action);
        animateFadeOut(false);
        // Long-click is switched off first. A completed action then disables the whole list, while
        // a cancel re-enables both the list and long-click.
        listView.setLongClickable(false);
        if (action != OnSweepActionCallback.SWEEP_ACTION_CANCEL) {
            listView.setEnabled(false);
        } else {
            listView.setEnabled(true);
            listView.setLongClickable(true);
        }
        // With deleteOnly, long-click comes back after any sweep that did not end leftward, even
        // while the list stays disabled.
        if (deleteOnly && !swipedLeft) {
            listView.setLongClickable(true);
        }
    }

    @Override
    public SemSweepListAnimator.SweepConfiguration onSweepStart(int position, float value, Rect childrect) {
        // Reset for each gesture, so a previous leftward swipe cannot affect this gesture's
        // onSweepEnd.
        swipedLeft = false;

        // The callback is notified before the phone number is read, so a callback that looks the
        // number up here has it ready for the getPhoneNumber calls just below.
        callback.onSweepActionStarted(position);
        loadIcons();
        SemSweepListAnimator.SweepConfiguration sweepConfiguration = isSweepEnabled(position) ? sweepConfig
                : noSweepConfig;
        // A row with no phone number shows noNumberText in both directions.
        sweepConfiguration.textLeftToRight = callback.getPhoneNumber(position) != null ? saveText :
                noNumberText;
        sweepConfiguration.textRightToLeft = callback.getPhoneNumber(position)!=null ? deleteText
                : noNumberText;
        sweepConfiguration.drawableLeftToRight = archiveIcon;
        sweepConfiguration.backgroundColorLeftToRight = context.getColor(
                R.color.call_swipe_left_to_right);
        sweepConfiguration.backgroundColorRightToLeft = context.getColor(
                R.color.msg_swipe_right_to_left);
        sweepConfiguration.drawableRightToLeft = deleteIcon;
        sweepConfiguration.childIdForLocationHint = childId;
        sweepConfiguration.drawablePadding = leftPadding;
        sweepConfiguration.textSize = textSize;
        // Row size comes from the child rectangle. rowWidth feeds the archive icon offset in
        // onSweep, and rowHeight feeds the vertical centering in positionDrawable.
        rowHeight = childrect.bottom - childrect.top;
        rowWidth = childrect.right - childrect.left;
        positionDrawable(deleteIcon, rowHeight);
        positionDrawable(archiveIcon, rowHeight);
        SemLog.secI(TAG, "onSweepStart / pos = " + position + " / progress = " + value +
                " / call = " + sweepConfiguration.allowLeftToRight + " / msg = " +
                sweepConfiguration.allowRightToLeft);

        // The fade-out starts only when at least one direction is allowed, so a blocked row leaves
        // the fade view untouched.
        if (sweepConfiguration.allowLeftToRight || sweepConfiguration.allowRightToLeft) {
            animateFadeOut(true);
        }
        return sweepConfiguration;
    }

    /**
     * Optional; while no view is set, animateFadeOut does nothing.
     */
    public void setSweepWithFadeOutView(View fadeoutView) {
        fadeOutView = fadeoutView;
    }
}
