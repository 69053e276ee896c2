/*
 * Behaves exactly like DefaultMessagingCommand except for the log tag it sets.
 */
package com.samsung.vvm.carrier.att.volte.messaging.command;

import com.samsung.vvm.messaging.commad.DefaultMessagingCommand;

public class AttVolteMessagingCommand extends DefaultMessagingCommand {

    public AttVolteMessagingCommand() {
        TAG = "AttVolteMessagingCommand";
    }

}
