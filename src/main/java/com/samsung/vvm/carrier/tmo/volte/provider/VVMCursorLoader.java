package com.samsung.vvm.carrier.tmo.volte.provider;

import android.content.Context;

import androidx.loader.content.CursorLoader;

import com.samsung.vvm.common.provider.VmailContent;

import java.util.ArrayList;

public class VVMCursorLoader extends CursorLoader {

    public VVMCursorLoader(Context context, int mode, ArrayList<String> selectedMsisdn) {
        super(context, VmailContent.Message.CONTENT_URI, VmailContent.Message.CONTENT_PROJECTION,
                buildSelection(mode, selectedMsisdn), null, "timeStamp desc");
    }

    /**
     * A null list adds no number filter, so only mode 1 restricts rows and any other mode returns
     * null, selecting every message.
     */
    private static String buildSelection(int mode, ArrayList<String> selectedMsisdn) {
        String where = null;
        boolean havingMsisdn = selectedMsisdn != null;
        if (!havingMsisdn) {
            if (mode == 1) {
                where = "flagRead=0 AND mailboxKey"
                        + " IN (SELECT _id FROM Mailbox WHERE type = 0) AND "
                        + "flagLoaded IN (2,1)";
            }
        } else {
            // Each number becomes a substring match on toList, all ORed inside one bracket, e.g.
            // ["123","456"] gives (toList LIKE '%123%' OR toList LIKE '%456%').
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < selectedMsisdn.size(); i++) {
                if (i == 0) {
                    sb.append("(");
                } else {
                    sb.append(" OR ");
                }
                sb.append("toList");
                sb.append(" LIKE '%");
                // Escape single quotes so the number cannot break out of the SQL literal
                sb.append(String.valueOf(selectedMsisdn.get(i)).replace("'", "''"));
                sb.append("%'");
                if (i == selectedMsisdn.size() - 1) {
                    sb.append(")");
                }
            }
            // Mode 1 is ANDed after the closing bracket so the OR group stays whole.
            if (mode == 1) {
                sb.append(" AND ");
                sb.append("flagRead"
                        + "=0 AND " + "mailboxKey"
                        + " IN (SELECT _id FROM Mailbox WHERE type = 0) AND "
                        + "flagLoaded" + " IN (2,1)");
            }
            where = sb.toString();
        }
        return where;
    }

}
