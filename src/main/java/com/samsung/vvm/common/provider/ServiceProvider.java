/*
 * Packs a transport code and a provider code into one int and unpacks them again, choosing the
 * transport from a user name by substring matches on domain text.
 */
package com.samsung.vvm.common.provider;

public class ServiceProvider {

    public static final class Transport {
        public static final int ATT_VOLTE = 4;
        public static final int IMAP = 3;
        public static final int INVALID = 255;
        public static final int TMO_VOLTE = 5;
        public static final int VZW_VOLTE = 2;
    }

    public static int getProviderFromType(int type) {
        return type & 255;
    }

    /**
     * Both branches return 0, so the provider byte is 0 for any user name.
     */
    public static int getProviderType(String userName) {
        if (isUserVolte(userName)) {
            return 0;
        }
        return 0;
    }

    /**
     * Example: type 0x0302 gives transport 3 (IMAP), while getProviderFromType gives 2 for the
     * same value.
     */
    public static int getTransportFromType(int type) {
        return (type >> 8) & 255;
    }

    public static int getTransportType(String userName) {
        if (isUserVolte(userName)) {
            return 2;
        }
        return 3;
    }

    public static boolean isGmailYahoo(String email) {
        return email == null ? false : email.contains("gmail.com") || email.contains("yahoo.com");
    }

    public static boolean isLegacyImap(int type) {
        return getTransportFromType(type) == 3;
    }

    /**
     * user must be non-null, since contains is called on it directly; isGmailYahoo instead returns
     * false for null.
     */
    public static boolean isUserVolte(String user) {
        return user.contains("vzwac.com") || user.contains("vzwazc.com") || user.contains("gmail.com") || user.contains("yahoo.com");
    }

    // Transport goes in the second byte, provider in the lowest byte.
    public static int makeType(int transport, int provider) {
        return ((transport & 255) << 8) | (provider & 255);
    }

    /**
     * Example: a name containing gmail.com gives (2 << 8) | 0 = 512, and an unmatched name gives 3
     * << 8 = 768.
     */
    public static int makeType(String userName) {
        return ((getTransportType(userName) & 255) << 8) | (getProviderType(userName) & 255);
    }
}
