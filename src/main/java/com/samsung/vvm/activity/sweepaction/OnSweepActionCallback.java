package com.samsung.vvm.activity.sweepaction;

/**
 * Add sweep action callback interface
 */

public interface OnSweepActionCallback {

    /**
     * Action ids passed to {@link #onSweepActionFired(int, int)}.
     */
    int SWEEP_ACTION_CALL = 0;
    /**
     * A positive sweep value ends as CALL and a negative one as MESSAGE. A value of exactly zero
     * gives CANCEL.
     */
    int SWEEP_ACTION_MESSAGE = 1;

    /**
     * Passed when the sweep ended without any action.
     */
    int SWEEP_ACTION_CANCEL = -1;

    /**
     * Checked whether action of sweep should be applied for each item
     *
     * @param position
     *            The position of the item in list
     * @return If it is true, do sweep action . Otherwise, do not sweep action.
     */
    boolean isEnabled(int position);

    /**
     * Returns the phone number for a list item.
     *
     * @param position
     *            The position of the item in list
     * @return returns phone number, or null if there is none
     */
    String getPhoneNumber(int position);

    /**
     * Notifies to listener on sweep event.
     *
     * @param position The position of the list item on which sweep has happened
     * @param action Sweep swipe action id.
     */
    void onSweepActionFired(int position, int action);

    /**
     * Notifies to listener on starting of sweep action.
     *
     * @param position The position of the list item on which the sweep has triggered.
     */
    void onSweepActionStarted(int position);
}
