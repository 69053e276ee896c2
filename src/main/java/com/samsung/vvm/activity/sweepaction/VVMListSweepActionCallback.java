package com.samsung.vvm.activity.sweepaction;

import android.content.Context;

import com.samsung.android.util.SemLog;
import com.samsung.vvm.activity.ExpandableMessageAdapter;
import com.samsung.vvm.activity.bean.MessageBean;
import com.samsung.vvm.carrier.VolteUtility;
import com.samsung.vvm.common.provider.Contact;
import com.samsung.vvm.common.provider.VmailContent;
import com.samsung.vvm.contact.ContactCache;

import java.util.ArrayList;

/**
 * VVMListSweepActionCallback class implements OnSweepActionCallback interface.
 * returns phone number,
 * fires different sweep actions
 */

public class VVMListSweepActionCallback implements OnSweepActionCallback {

    /**
     * Set in onSweepActionStarted and returned for every position, so it always reflects the row
     * whose sweep started last.
     */
    private String phoneNumber;
    private Context context;
    protected ExpandableMessageAdapter mAdapter;

    public VVMListSweepActionCallback(final Context context, final ExpandableMessageAdapter mAdapter) {
        this.context = context;
        this.mAdapter = mAdapter;
    }

    /**
     * Returns the phone number captured when the last sweep started.
     * @param position
     * The position of the message in the list.
     * @return the phone number, or null if the message is not callable
     */
    @Override
    public String getPhoneNumber(int position) {
        return phoneNumber;
    }

     /**
     * Checks if number is enabled for call-back.
     * @param position
     * The position of the message on which sweep action has to be checked.
     * @return true if number is enabled for call-back
     */
    public boolean isCallable(int position) {

        // A position past the end, an id of -1 or a message that cannot be restored is never
        // callable.
        ArrayList<MessageBean> totalList = mAdapter.getTotalList();
        if (position >= totalList.size()) {
            return false;
        }
        long id = totalList.get(position).getId();
        if (id == -1) {
            return false;
        }
        final VmailContent.Message message = VmailContent.Message.restoreMessageWithId(context, id);
        if (null == message) {
            return false;
        }

        // A message whose delivery failed counts as callable without any contact lookup.
        if (message.isDeliveryFailed()) {
            return true;
        }

        final Contact contact = ContactCache.getInstance().retrieve(message.mFrom);

        // A sender found in ContactCache counts as callable unless it is an unknown sender.
        if (null != contact) {
            return !VolteUtility.isUnknownSender(contact);
        }
        return false;
    }


    /**
     * This function will check if sweep enabled/disabled for current position
     * @param position Current position in listview
     * @return will return true if sweep enabled
     */
    @Override
    public boolean isEnabled(int position) {
        // Every row allows sweeping. The only gate is the animator's global switch.
        return true;
    }

    /**
     * Notifies to listener on sweep event.
     *
     * @param action Sweep swipe action id.
     * @param position Sweep Position of the list item on which sweep has happened
     */
    @Override
    public void onSweepActionFired(int position, int action) {
        SemLog.secI("UnifiedVVM_VVMListSweepActionCallback", "onSweepActionFired - pos = "
                + position + " / action = " + action);

        // These are the same guards as in isCallable. An unknown row or message leaves the list
        // untouched.
        ArrayList<MessageBean> totalList = mAdapter.getTotalList();
        if (position >= totalList.size()) {
            return;
        }long id = totalList.get(position).getId();
        if (id == -1) {
            return;
        }
        final VmailContent.Message message = VmailContent.Message.restoreMessageWithId(this.context, id);
        if (null == message) {
            return;
        }

        // Only senders found in ContactCache get an animation. CALL runs the save animation,
        // MESSAGE runs the delete animation, and CANCEL does nothing.
        final Contact contact = ContactCache.getInstance().retrieve(message.mFrom);
        if (null != contact) {
            if (SWEEP_ACTION_CALL == action) {
                mAdapter.saveItemAnimation(position);

            } else if (SWEEP_ACTION_MESSAGE == action) {
                mAdapter.deleteItemAnimation(position);
            }
        }
    }

    /**
     * Notifies to listener before sweep action(right-to-left or left-to-right) starts.
     *
     * @param position   Sweep Position of the list item on which sweep has happened
     */
    @Override
    public void onSweepActionStarted(final int position) {
        // Cleared first so an out-of-range position cannot keep the previous row's number.
        phoneNumber = null;
        ArrayList<MessageBean> totalList = mAdapter.getTotalList();
        if (position >= totalList.size()) {
            return;
        }
        long id = totalList.get(position).getId();

        final VmailContent.Message message = VmailContent.Message.restoreMessageWithId(context, id);
        // isCallable returns true only when the message was restored, so message is non-null
        // whenever it is read here.
        if (isCallable(position)) {
            phoneNumber = message.mFrom;
        }
        SemLog.secI("UnifiedVVM_VVMListSweepActionCallback", "onSweepActionStarted()  ");
    }
}
