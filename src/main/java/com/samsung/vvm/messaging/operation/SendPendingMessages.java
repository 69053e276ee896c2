package com.samsung.vvm.messaging.operation;

/**
 * Operation in charge of invoking a send of all pending messages.
 */
public class SendPendingMessages extends DefaultOperation
{
    /**
     * Constructs the operation to send pending messages.
     * @param description Description to the operation.
     * @param id Account Id whose pending messages are sent.
     */
    public SendPendingMessages(final String description, final long id)
    {
        super(description, id);
    }

    @Override
    public void onComplete()
    {
        // The base completion runs first, whatever the retry state, before anything is reported to
        // the listener.
        super.onComplete();

        // Only pass the modified messages if it is last retry attempt and an exception was found
        if (lastRetryAttempt() && mException != null)
        {
            // The -1 message id and 0 status mark a report for the whole account rather than for
            // one message.
            mListener.sendPendingMessages(mAccountId, -1, 0, mException);
        }
    }

    public void onComplete(final long messageId, final int status, final Exception e)
    {
        // Only pass the message if it is last retry attempt and an exception was found
        if (lastRetryAttempt() && mException != null)
        {
            // The condition checks the operation's own mException, not e, so a per-message error
            // is passed on only once mException is set.
            mListener.sendPendingMessages(mAccountId, messageId, status, e);
        }
    }
}
