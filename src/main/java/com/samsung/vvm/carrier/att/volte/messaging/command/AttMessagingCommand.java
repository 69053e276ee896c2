/*
 * Reuses the VZW VoLTE messaging command for this carrier and changes only the shared log tag and
 * the mobile-data answer.
 */
package com.samsung.vvm.carrier.att.volte.messaging.command;

import com.samsung.vvm.carrier.vzw.volte.messaging.command.VzwMessagingCommand;
import com.samsung.vvm.messaging.DefaultMessagingCommand;

public class AttMessagingCommand extends VzwMessagingCommand {

    public AttMessagingCommand(long subId) {
        super(subId);
        // TAG is a static field on DefaultMessagingCommand, so this assignment changes the log tag
        // for every command instance, not just this one.
        DefaultMessagingCommand.TAG = "UnifiedVVM_" + AttMessagingCommand.class.getSimpleName();
    }

    @Override
    public boolean doNeedMobileData() {
        return false;
    }
}
