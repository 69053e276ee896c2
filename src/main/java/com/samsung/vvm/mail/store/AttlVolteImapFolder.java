/*
 * Builds on the VZW VoLTE folder and changes only its constructor settings: a log tag, a
 * permanent-flag set that adds TUISKIPPED, and a fixed header fetch list.
 */
package com.samsung.vvm.mail.store;

import com.samsung.vvm.common.mail.Flag;

public class AttlVolteImapFolder extends VzwVolteImapFolder {

    AttlVolteImapFolder(ImapStore store, String name) {
        super(store, name);
        TAG = "UnifiedVVM_" + AttlVolteImapFolder.class.getSimpleName();
        PERMANENT_FLAGS = new Flag[] {
                Flag.DELETED, Flag.SEEN, Flag.FLAGGED, Flag.ANSWERED, Flag.CNS_GREETINGS_ON,
                Flag.TUISKIPPED
        };
        // Unlike the parent, the duration header is always Content-Duration, and x-cli_number is
        // requested in place of the two callback-number headers.
        FETCH_FIELD_HEADERS =
                "BODY.PEEK[HEADER.FIELDS (date subject from content-type to message-id"
                        + " X-Transcription-State Message-Context Content-Duration Importance Sensitivity"
                        + " X-CNS-Message-Context X-CNS-Media-Size x-cli_number X-Content-Pages)]";
    }
}
