/*
 * Gives typed access to the fields of a STATUS notification held as a key-value map, and builds
 * IMAP and SMTP URIs from them. Each getter returns the stored string for one short key, or null
 * when it is absent. Nothing is validated or converted, except the port inside the URI builders.
 * The map is shared by reference: addValue writes into it and getKeyValuePair returns that same
 * instance, so additions are visible through every getter. The two visit overloads pass this
 * object to the matching visitor method, and the second also passes the account id and volume
 * unit.
 */
package com.samsung.vvm.sms;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Map;

public class StatusMessageImpl implements IStatusMessage {
    private static final String DEVICE_TYPE     = "dev_t";
    private static final String RETURN_CODE     = "rc";
    private static final String STATUS          = "st";
    private static final String VERSION         = "v";
    private static final String SERVER_IP       = "srv";
    private static final String GREETING_LEN    = "g_len";
    private static final String VOICE_SIG_LEN   = "vs_len";
    private static final String CDG_MAX_LEN     = "cdg_len";
    public static final String PASSWORD_ALLOWED_LENGTH  = "pw_len";
    public static final String IMAP_USERNAME   = "u";
    public static final String IMAP_PASSWORD   = "pw";
    private static final String VOICE_MAIL_GATEWAY_URL = "vmg_url";
    public static final String IMAP_PORT       = "ipt";
    private static final String LANGUAGE        = "lang";
    public static final String SMTP_USERNAME   = "smtp_u";
    public static final String SMTP_PASSWORD   = "smtp_pw";
    public static final String SMTP_PORT       = "spt";
    private static final String VMG_FLAG         = "vmg";

    /**
     * Holds the constructor's map directly, with no copy; keys are the short codes declared above.
     */
    private Map<String, String> keyValues;

    public StatusMessageImpl(Map<String, String> keyValues) {
        this.keyValues = keyValues;
    }

    private String lookup(String key) {
        return keyValues.get(key);
    }

    /**
     * Returns the value previously stored under key, or null if there was none, as Map.put does.
     */
    @Override
    public String addValue(String key, String value) {
        return keyValues.put(key, value);
    }

    @Override
    public Map<String, String> getKeyValuePair() {
        return keyValues;
    }

    @Override
    public void visit(Visitor visitor) {
        visitor.visit(this);
    }

    @Override
    public void visit(Visitor visitor, int accountId, int volumeUnit) {
        visitor.visit(this, accountId, volumeUnit);
    }

    @Override
    public String getDeviceType() {
        return lookup(DEVICE_TYPE);
    }

    @Override
    public String getReturnCode() {
        return lookup(RETURN_CODE);
    }

    @Override
    public String getStatus() {
        return lookup(STATUS);
    }

    @Override
    public String getVersion() {
        return lookup(VERSION);
    }

    @Override
    public String getServerIp() {
        return lookup(SERVER_IP);
    }

    @Override
    public String getGreetingMaxLen() {
        return lookup(GREETING_LEN);
    }

    @Override
    public String getVoiceSigMaxLen() {
        return lookup(VOICE_SIG_LEN);
    }

    @Override
    public String getcdgLen() {
        return lookup(CDG_MAX_LEN);
    }

    @Override
    public String getPasswordAllowedLen() {
        return lookup(PASSWORD_ALLOWED_LENGTH);
    }

    @Override
    public String getImapUserName() {
        return lookup(IMAP_USERNAME);
    }

    @Override
    public String getImapPassword() {
        return lookup(IMAP_PASSWORD);
    }

    @Override
    public String getImapPort() {
        return lookup(IMAP_PORT);
    }

    @Override
    public String getLanguage() {
        return lookup(LANGUAGE);
    }

    @Override
    public URI getSenderUri() {
        URI uri = null;
        try {
            uri = new URI("smtp",
                    getSmtpUserName() + "+" + getSmtpPassword(),
                    getServerIp(),
                    Integer.valueOf(getSmtpPort()),
                    null,
                    null,
                    null);

        } catch (URISyntaxException e) {
            e.printStackTrace();
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        return uri;
    }

    /**
     * Same construction for the imap scheme from u, pw, srv and ipt, except that any Exception,
     * not only a bad port, is caught and gives a null result.
     */
    @Override
    public URI getStoreUri() {
        URI uri = null;
        try {
            uri = new URI("imap",
                    getImapUserName() + "+" + getImapPassword(),
                    getServerIp(),
                    Integer.valueOf(getImapPort()),
                    null,
                    null,
                    null);

        } catch (URISyntaxException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return uri;
    }

    @Override
    public String getSmtpUserName() {
        return lookup(SMTP_USERNAME);
    }

    @Override
    public String getSmtpPassword() {
        return lookup(SMTP_PASSWORD);
    }

    @Override
    public String getSmtpPort() {
        return lookup(SMTP_PORT);
    }

    /**
     * Return the VMG flag
     *
     * @return Vmg Flag
     */
    @Override
    public String getVmgFlag() {
        return lookup(VMG_FLAG);
    }

    /**
     * Return the voicemail gateway URL
     *
     * @return VmgUrl
     */
    @Override
    public String getVmgUrl() {
        return lookup(VOICE_MAIL_GATEWAY_URL);
    }

    /**
     * Reads the same vmg_url entry as getVmgUrl, so the two always return the same value.
     */
    public String getVoiceMailGateway() {
        return lookup(VOICE_MAIL_GATEWAY_URL);
    }
}
