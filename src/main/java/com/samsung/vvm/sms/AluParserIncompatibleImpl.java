package com.samsung.vvm.sms;

import java.util.HashMap;
import java.util.Map;

/**
 * Parses the carrier formats this app does not sync with ("STATE?", "GET?", "SERVERCHANGED?",
 * "MBOXUPDATE?"). The result is an incompatible message whose newMailCount is the "m" parameter,
 * or "-1" when the text has none.
 */
public class AluParserIncompatibleImpl implements ISmsParser {

    private String findMailCount(String input) {
        // Parameters follow the first "?" and are separated by ";" or "&", e.g.
        // "MBOXUPDATE?server=x;m=2" gives "2".
        String[] parts = input.split("\\?", 2);
        if (parts.length > 1) {
            for (String param : parts[1].split("[;&]")) {
                String[] keyValue = param.split("=", 2);
                if (keyValue.length > 1 && "m".equals(keyValue[0].trim())) {
                    return keyValue[1].trim();
                }
            }
        }
        return "-1";
    }

    @Override
    public IOmtpMessage parse(String sms) {
        if (sms == null) {
            return null;
        }
        Map<String, String> keyValues = new HashMap<>();
        keyValues.put("newMailCount", findMailCount(sms));
        return new IncompatibleSmsMessageImpl(keyValues);
    }
}
