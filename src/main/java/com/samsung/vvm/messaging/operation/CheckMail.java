package com.samsung.vvm.messaging.operation;

/**
 * Operation in charge of requesting a mail check from the server.
 */
public class CheckMail extends DefaultOperation
{
    /**
     * Constructs the operation to check for messages
     * @param description Source that requested the operation.
     * @param id Account Id to check for new messages.
     */
    public CheckMail(final String description, final long id)
    {
        // Adds no behaviour of its own; the source description and account id pass unchanged to
        // DefaultOperation.
        super(description, id);
    }
}
