package com.samsung.vvm.common.mail;

import org.apache.james.mime4j.codec.DecodeMonitor;
import org.apache.james.mime4j.codec.DecoderUtil;

import java.util.ArrayList;

/**
 * One mail address with an optional personal name. A list of them is stored in a message row in
 * the packed form of pack(): each address followed by its name, so the text up to the first '@'
 * is the local part of the first address.
 */
public class Address {
    private static final char LIST_DELIMITER_EMAIL = '\u0001';
    private static final char LIST_DELIMITER_PERSONAL = '\u0002';

    private static final Address[] EMPTY_ADDRESS_ARRAY = new Address[0];

    private final String mAddress;
    private final String mPersonal;

    public Address(String address, String personal) {
        mAddress = address;
        mPersonal = (personal == null || personal.trim().isEmpty()) ? null : personal.trim();
    }

    public Address(String address) {
        this(address, null);
    }

    public String getAddress() {
        return mAddress;
    }

    public String getPersonal() {
        return mPersonal;
    }

    /**
     * RFC 822 form: the address alone, or "personal" &lt;address&gt;.
     */
    @Override
    public String toString() {
        if (mPersonal == null) {
            return mAddress;
        }
        return "\"" + mPersonal.replace("\\", "\\\\").replace("\"", "\\\"") + "\" <" + mAddress + ">";
    }

    /**
     * The addresses as the value of an address header, separated by commas.
     */
    public static String toHeader(Address[] addresses) {
        if (addresses == null || addresses.length == 0) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < addresses.length; i++) {
            if (i > 0) {
                sb.append(", ");
            }
            sb.append(addresses[i].toString());
        }
        return sb.toString();
    }

    /**
     * Parses an RFC 822 address list such as a To header: "Name" &lt;a@b&gt;, c@d (comment).
     * Entries that are not local@domain are left out. Never returns null.
     */
    public static Address[] parse(String addressList) {
        if (addressList == null || addressList.trim().isEmpty()) {
            return EMPTY_ADDRESS_ARRAY;
        }
        ArrayList<Address> addresses = new ArrayList<>();
        for (String entry : splitList(addressList)) {
            Address address = parseOne(entry);
            if (address != null) {
                addresses.add(address);
            }
        }
        return addresses.toArray(EMPTY_ADDRESS_ARRAY);
    }

    /**
     * Splits at commas outside quotes, angle brackets and comments.
     */
    private static ArrayList<String> splitList(String list) {
        ArrayList<String> entries = new ArrayList<>();
        StringBuilder current = new StringBuilder();
        boolean quoted = false;
        int angle = 0;
        int comment = 0;
        for (int i = 0; i < list.length(); i++) {
            char c = list.charAt(i);
            if (quoted) {
                if (c == '\\' && i + 1 < list.length()) {
                    current.append(c);
                    c = list.charAt(++i);
                } else if (c == '"') {
                    quoted = false;
                }
            } else if (c == '"') {
                quoted = true;
            } else if (c == '<') {
                angle++;
            } else if (c == '>' && angle > 0) {
                angle--;
            } else if (c == '(') {
                comment++;
            } else if (c == ')' && comment > 0) {
                comment--;
            } else if (c == ',' && angle == 0 && comment == 0) {
                entries.add(current.toString());
                current.setLength(0);
                continue;
            }
            current.append(c);
        }
        entries.add(current.toString());
        return entries;
    }

    private static Address parseOne(String entry) {
        String address;
        String personal;
        int open = entry.lastIndexOf('<');
        int close = entry.lastIndexOf('>');
        if (open >= 0 && close > open) {
            address = entry.substring(open + 1, close).trim();
            personal = unquote(entry.substring(0, open).trim());
        } else {
            int commentStart = entry.indexOf('(');
            int commentEnd = entry.lastIndexOf(')');
            if (commentStart >= 0 && commentEnd > commentStart) {
                personal = entry.substring(commentStart + 1, commentEnd).trim();
                address = (entry.substring(0, commentStart) + entry.substring(commentEnd + 1)).trim();
            } else {
                personal = null;
                address = entry.trim();
            }
        }
        if (!isValidAddress(address)) {
            return null;
        }
        if (personal != null) {
            personal = DecoderUtil.decodeEncodedWords(personal, DecodeMonitor.SILENT);
        }
        return new Address(address, personal);
    }

    private static String unquote(String s) {
        if (s.length() >= 2 && s.startsWith("\"") && s.endsWith("\"")) {
            s = s.substring(1, s.length() - 1).replace("\\\"", "\"").replace("\\\\", "\\");
        }
        return s;
    }

    private static boolean isValidAddress(String address) {
        int at = address.lastIndexOf('@');
        if (at <= 0 || at == address.length() - 1) {
            return false;
        }
        for (int i = 0; i < address.length(); i++) {
            char c = address.charAt(i);
            if (c <= ' ' || c == '<' || c == '>' || c == ',' || c == '"') {
                return false;
            }
        }
        return true;
    }

    /**
     * The addresses in a single string for a message row; unpack reads it back. Null for none.
     */
    public static String pack(Address[] addresses) {
        if (addresses == null || addresses.length == 0) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < addresses.length; i++) {
            if (i > 0) {
                sb.append(LIST_DELIMITER_EMAIL);
            }
            sb.append(addresses[i].getAddress());
            if (addresses[i].getPersonal() != null) {
                sb.append(LIST_DELIMITER_PERSONAL).append(addresses[i].getPersonal());
            }
        }
        return sb.toString();
    }

    /**
     * Reads what pack wrote. The addresses are taken as they are, so a bare number such as a
     * caller id unpacks too. Never returns null.
     */
    public static Address[] unpack(String packed) {
        if (packed == null || packed.isEmpty()) {
            return EMPTY_ADDRESS_ARRAY;
        }
        ArrayList<Address> addresses = new ArrayList<>();
        for (String entry : packed.split(String.valueOf(LIST_DELIMITER_EMAIL))) {
            int personalStart = entry.indexOf(LIST_DELIMITER_PERSONAL);
            String address = personalStart >= 0 ? entry.substring(0, personalStart) : entry;
            String personal = personalStart >= 0 ? entry.substring(personalStart + 1) : null;
            if (!address.isEmpty()) {
                addresses.add(new Address(address, personal));
            }
        }
        return addresses.toArray(EMPTY_ADDRESS_ARRAY);
    }

    /**
     * The first address of a packed list, or null when there is none.
     */
    public static Address unpackFirst(String packed) {
        Address[] addresses = unpack(packed);
        return addresses.length > 0 ? addresses[0] : null;
    }
}
