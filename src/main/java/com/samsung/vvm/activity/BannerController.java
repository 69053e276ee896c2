package com.samsung.vvm.activity;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.TimeInterpolator;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.TextView;

import com.samsung.vvm.carrier.VolteUtility;
import com.samsung.vvm.common.MessagingException;

/**
 * This class shows an alert dialog and animates an error banner
 * in and out along with it.
 */
public class BannerController {
    private static final TimeInterpolator bannerInterpolator = new DecelerateInterpolator(1.5f);
    private final TextView bannerView;
    private final int height;
    private Animator animator;
    private boolean bannerShown;
    private Context context;
    private AlertDialog dialog;

    public BannerController(Context context, TextView bannerView, int height) {
        this.bannerView = bannerView;
        this.height = height;
        this.context = context;
        // Start it in hidden position
        setBannerYAnim(-height);
    }

    private int getTopMargin() {
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) bannerView.getLayoutParams();
        return  params.topMargin;
    }

    /**
     * Cancels any running animation so two animators never write the top margin at once. The new
     * one starts from the current margin, so an interrupted slide continues from where it stopped.
     */
    private void animateBannerY(int newY) {
        if (animator != null) {
            animator.cancel();
        }
        // The property name must match setBannerYAnim, which the animator calls by reflection for
        // each frame.
        ObjectAnimator anim = ObjectAnimator.ofPropertyValuesHolder(this,
                PropertyValuesHolder.ofInt("bannerYAnim", getTopMargin(), newY)).setDuration(100);
        anim.setInterpolator(bannerInterpolator);
        animator = anim;
        anim.start();
    }

    /**
     * Clearing bannerShown before cancel() matters: cancel fires the cancel listener, which calls
     * dismiss() again and must return early.
     */
    public void dismiss() {
        if (!bannerShown) {
            return;
        }
        bannerShown = false;
        if (dialog.isShowing()) {
            dialog.cancel();

        }
        animateBannerY(-height);
    }

    public void setBannerYAnim(int bannerYAnim) {
        // Move the banner using a top-margin since we
        // might have the banner in a LinearLayout and we
        // don't want to layout the items sideways.
        ViewGroup.MarginLayoutParams params =
                (ViewGroup.MarginLayoutParams) bannerView.getLayoutParams();
        params.topMargin = bannerYAnim;
        bannerView.requestLayout();
    }

    /**
     * Show the dialog with the given message unless one is already shown.
     *
     * @return true if the message got displayed
     */
    public boolean show(final int title, String message, final int errorCode) {
        // Only one dialog at a time: returns false while one is showing, and dismiss() resets the
        // flag.
        if (bannerShown) {
            return false;
        }
        bannerShown = true;
        animateBannerY(0);
        // The banner is set GONE here, so only the dialog is visible while the margin animates.
        bannerView.setVisibility(View.GONE);
        AlertDialog.Builder builder = VolteUtility.showSingleButtonDialog(this.context, message, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dismiss();
                // An auth login failure also closes the host, but only when the context is an
                // Activity.
                if (MessagingException.isAuthLoginFailedException(errorCode) && context instanceof Activity) {
                    ((Activity) context).finish();
                }
            }
        });
        // Adding cancellation listener to fade-out the banner.
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dismiss();
                if (MessagingException.isAuthLoginFailedException(errorCode) && context instanceof Activity) {
                    ((Activity) context).finish();
                }
            }
        });
        dialog = builder.create();
        // A title of -1 means the dialog has no title.
        if (-1 != title) {
            dialog.setTitle(context.getString(title));
        }
        dialog.show();
        return true;
    }
}
