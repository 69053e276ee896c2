/*
 * Turns a short-form notification SMS into an IncompatibleSmsMessageImpl whose map carries a
 * newMailCount entry. A mailbox update takes the count from its m= parameter. An
 * unrecognized-STATUS reply gets the placeholder -5 and also writes fallback preferences while it
 * is parsed. Any other non-null text yields a message with an empty map, since neither helper
 * returns null.
 */
package com.samsung.vvm.sms;

import com.samsung.vvm.carrier.VolteUtility;
import com.samsung.vvm.common.Preference;

import java.util.HashMap;
import java.util.Map;

public class SmsParserIncompatibleImpl implements ISmsParser {

    /**
     * Handles an unrecognized status reply: stores a fallback return code and status
     * for the current account.
     * @param input unrecognized status string
     * @return map where newMailCount parameter's value is set to -5
     */
    private Map<String, String> statusFallback(String input) {
        Map<String, String> result = new HashMap<>();
        result.put("newMailCount", "-5");
        // Stored for the account VolteUtility resolves from a null argument, not for an account
        // passed in; the input text itself is ignored.
        Preference.putInt("rc", 2, VolteUtility.getAccountId(null));
        Preference.putString("st", "U", VolteUtility.getAccountId(null));
        return result;
    }

    private Map<String, String> parseMailboxUpdate(String input) {
        Map<String, String> result = new HashMap<String, String>();
        // Example: "MBOXUPDATE?m=3;x=1" splits into "MBOXUPDATE" and "m=3;x=1", and the first
        // parameter holding "m=" gives newMailCount 3; the first such parameter wins, wherever
        // "m=" sits in it.
        String mediaParameters[] = input.split("\\?");
        if (mediaParameters.length > 1) {
            String params[] = mediaParameters[1].split(";");
            for (String param : params) {
                if (param.contains("m=")) {
                    String newMailCount[] = param.split("=");
                    // A bare "m=" splits into a single element and is skipped, so the search moves
                    // on to later parameters.
                    if (newMailCount.length > 1) {
                        result.put("newMailCount", newMailCount[1]);
                        return result;
                    }
                }
            }
        }
        return result;
    }

    @Override
    public IOmtpMessage parse(String sms) {
        if (sms == null) {
            return null;
        }

        IOmtpMessage omtpMessage = null;
        Map<String, String> keyValues = new HashMap<String, String>();
        if (sms.contains("MBOXUPDATE?m=")) {
            keyValues = parseMailboxUpdate(sms);
        } else if (sms.contains("UNRECOGNIZED?cmd=STATUS")) {
            keyValues = statusFallback(sms);
        }

        if (keyValues != null) {
            omtpMessage = new IncompatibleSmsMessageImpl(keyValues);
        }

        return omtpMessage;
    }

}
