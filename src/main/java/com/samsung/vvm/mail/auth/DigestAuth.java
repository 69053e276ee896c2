/*
 * Builds and checks a SASL DIGEST-MD5 exchange. generateDigestResponse Base64-decodes the server
 * challenge into a shared key/value table, derives HA1, HA2 and the response hash with one MD5
 * instance, and returns the Base64 response string. validateServerResponse later parses the
 * server's follow-up into the same table and compares its rspauth with a hash it recomputes
 * locally. The MD5 instance, client nonce and parsed parameters carry over between the two calls,
 * so validateServerResponse has to run after generateDigestResponse on the same object.
 */
package com.samsung.vvm.mail.auth;

import android.text.TextUtils;
import android.util.Base64;

import com.samsung.vvm.Vmail;
import com.samsung.vvm.carrier.VolteUtility;
import com.samsung.vvm.common.Device;
import com.samsung.vvm.utils.Log;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class DigestAuth {

    /**
     * Lowercase digits indexed by a nibble value from 0 to 15 in toHex, so digests are written as
     * lowercase hex.
     */
    private static char[] hexDigits = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };
    /**
     * This value never changes in this class, so every response sends nc=00000001 and hashes that
     * same count.
     */
    private String nonceCount = "00000001";
    /**
     * Stays null until generateDigestResponse creates it. Each hash step ends with digest(), which
     * resets it, so leftover input never leaks into the next hash.
     */
    private MessageDigest md;
    private String username = null;
    private String password = null;
    private String uri = null;
    private String host = null;
    private String realm = null;
    private String clientNonce = null;
    private String encodedResponse = null;
    private int slotId;

    /**
     * Entries build up across parseChallenge calls, and a later challenge overwrites only the keys
     * it repeats. Values keep their surrounding quotes, which the getters strip.
     */
    private Hashtable<String, String> serverDigestParams = new Hashtable<String, String>();

    public DigestAuth(String userName, String  passWord, String Uri, String host, int slotId) {
        md = null;
        this.username = userName;
        this.password = passWord;
        this.uri = Uri;
        this.host = host;
        this.slotId = slotId;
    }

    /**
     * Generates the Digest response for SASL authentication
     */
    public String generateDigestResponse(String digestChallenge) throws UnsupportedEncodingException {

        Log.i("UnifiedVVM_DigestAuth","generateDigestResponse");
        try {
            md = MessageDigest.getInstance("MD5");

        } catch (NoSuchAlgorithmException e) {
            Log.e("UnifiedVVM_DigestAuth", "NoSuchAlgorithmException"+ e);
            e.printStackTrace();
            return null;
        }
        // parseChallenge returns null only when the challenge is null or empty.
        if (parseChallenge(digestChallenge) == null) {
            Log.e("UnifiedVVM_DigestAuth", "parseDigestChallenge failed");
            return null;
        }
        StringBuffer respBuff = new StringBuffer();
        respBuff.append("charset=utf-8");
        respBuff.append(",username=\"" + username + "\"");
        respBuff.append(",realm=\"" + resolveRealm() + "\"");
        respBuff.append(",nonce=\"" + getNonce() + "\"");
        respBuff.append(",nc=" + nonceCount);
        // The cnonce is appended before response on purpose. generateClientNonce sets clientNonce,
        // which computeHa1 and computeDigestResponse read, so swapping these two lines would hash
        // a stale or null nonce.
        respBuff.append(",cnonce=\"" + generateClientNonce() + "\"");
        respBuff.append(",digest-uri=\"" + uri + "/" + host + "\"");
        respBuff.append(",response=" + computeDigestResponse());
        respBuff.append(",qop=auth");
        if (Device.IS_BUILD_TYPE_ENG) {
            Log.e("UnifiedVVM_DigestAuth", "Response String : " + respBuff);
        }
        // NO_WRAP keeps the encoded response on one line with no line breaks.
        encodedResponse = Base64.encodeToString(respBuff.toString().getBytes("UTF-8"), android.util.Base64.NO_WRAP);
        return encodedResponse;

    }

    private String generateClientNonce() {

        Long ran = (new SecureRandom()).nextLong();
        // The decimal form of a random long, which can carry a leading minus sign.
        clientNonce = ran.toString();
        return clientNonce;
    }

    private String computeDigestResponse() {

        String HA1 = computeHa1();
        String HA2 = computeHa2();
        if ("auth".equalsIgnoreCase(getQop()) || "auth-int".equalsIgnoreCase(getQop())) {
            // For example, HA1=h1, nonce n, cnonce c and HA2=h2 give "h1:n:00000001:c:auth:h2" to
            // hash.
            md.update((HA1 + ":" + getNonce() + ":" + nonceCount + ":" + clientNonce + ":" + getQop() + ":" + HA2).getBytes(Charset.defaultCharset()));
        }
        return toHex(md.digest());
    }

    private String computeHa1() {

        byte[] hash;
        // With md5-sess, HA1 is the hex MD5 of the raw 16-byte MD5 of user:realm:password followed
        // by ":nonce:cnonce".
        if ("md5-sess".equalsIgnoreCase(getAlgorithm())) {
            md.update(md.digest((username + ":" + resolveRealm() + ":" + password).getBytes(Charset.defaultCharset())));
            md.update((":" + getNonce() + ":" + clientNonce).getBytes(Charset.defaultCharset()));
        }

        // The log shows only the username and host and masks the password.
        if (Device.IS_BUILD_TYPE_ENG) {hash = md.digest(); Log.e("UnifiedVVM_DigestAuth", "HA1 : " + username + ":" + host+":"+"****"); return toHex(hash); }
        else         return toHex(md.digest());
    }

    private String computeHa2() {
        if ("auth".equalsIgnoreCase(getQop())) {
            md.update(("AUTHENTICATE:" + uri + "/" + host).getBytes(Charset.defaultCharset()));
        }
        if (Device.IS_BUILD_TYPE_ENG) {byte[] hash = md.digest(); Log.e("UnifiedVVM_DigestAuth", "HA2 : AUTHENTICATE:" + uri + "/" + host); return toHex(hash); }
        else
            return toHex(md.digest());
    }

    private String getNonce() {

        String nonce = serverDigestParams.get("nonce");
        // A quote is the only delimiter, so a stored value such as "abc" with its quotes yields
        // abc.
        StringTokenizer temp = new StringTokenizer(nonce, "\"");
        return temp.nextToken();
    }

    private String getAlgorithm() {

        return serverDigestParams.get("algorithm");
    }

    private String getQop() {

        String qop = serverDigestParams.get("qop");
        if (qop == null) {
            // An absent qop directive defaults to auth.
            return "auth";
        }
        // parseChallenge has already split on commas, so qop="auth,auth-int" arrives as a quote
        // followed by auth, and this returns auth.
        StringTokenizer temp = new StringTokenizer(qop, "\"");
        return temp.nextToken();
    }

    private String resolveRealm() {

        String realmString = serverDigestParams.get("realm");

        // On slots where this check holds, the host replaces any realm the server sent.
        if (VolteUtility.isAtcTlsKdoOnSlot(Vmail.getAppContext(), slotId)) {
            realm = host;
        } else {
            if (realmString == null) {
                realm = host;
            } else {
                StringTokenizer temp = new StringTokenizer(realmString, "\"");
                realm = temp.nextToken();
            }
        }
        return realm;
    }

    private Hashtable<String, String> parseChallenge(String digestChallenge) {

        if (digestChallenge == null || TextUtils.isEmpty(digestChallenge)) {
            Log.e("UnifiedVVM_DigestAuth", "digest challenge is null/empty");
            return null;
        }
        StringBuffer temp = new StringBuffer();
        byte[] decodedBytes = Base64.decode(digestChallenge.getBytes(Charset.defaultCharset()), Base64.NO_WRAP);
        temp.append(new String(decodedBytes, Charset.defaultCharset()));
        String tempStr = temp.toString();
        // A comma inside a quoted value also splits here, so such a value is cut short.
        String[] challenge = tempStr.split(",");

        if (challenge != null) {
            try {
                for (String keyStr : challenge) {
                    int indx = keyStr.indexOf("=");
                    // This skips pieces with no '=' or a leading '='. The split happens at the
                    // first '=', so a value with its own '=', such as Base64 padding, stays whole.
                    if (indx > 0) {
                        Log.i("UnifiedVVM_DigestAuth","index="+indx+" key="+keyStr.substring(0, indx)+ " value="+keyStr.substring(indx + 1));
                        serverDigestParams.put((keyStr.substring(0, indx)), (keyStr.substring(indx + 1)));
                    }
                }
            } catch (Exception e) {
                Log.e("UnifiedVVM_DigestAuth", "parsing digest challenge failed");
                e.printStackTrace();
            }
        }

        // The log includes entries left over from earlier challenges.
        for (String key : serverDigestParams.keySet()) {
            Log.e("UnifiedVVM_DigestAuth","Received ==> key = "+key+" value = "+ serverDigestParams.get(key));
        }
        return serverDigestParams;
    }

    /**
     *Method to validate the server response
     */
    public boolean validateServerResponse (String digestChallenge) {
        boolean authenticatedDigestResponse = false;
        String secondaryResponse = "";
        Log.i("UnifiedVVM_DigestAuth",">>>>>>>>>>>>>>>>>>>>>>>>> validateServerResponse <<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<");
        // This merges rspauth into the shared table, so the nonce and qop from the first challenge
        // are still available below.
        Hashtable<String, String> map = parseChallenge(digestChallenge);

        // The expected rspauth is MD5(HA1:nonce:nc:cnonce:qop:hex(MD5(":" + uri/host))).
        String HA1 = computeHa1();
        // No AUTHENTICATE prefix is used here, since rspauth is computed with an empty method
        // part.
        md.update((":" + uri + "/" + host).getBytes(Charset.defaultCharset()));
        String HA2 = toHex(md.digest());
        md.update((HA1 + ":" + getNonce() + ":" + nonceCount + ":" + clientNonce + ":" + getQop() + ":" + HA2).getBytes(Charset.defaultCharset()));
        secondaryResponse = toHex(md.digest());
        // Validation fails when map is null (an empty challenge) or when rspauth is missing or
        // differs. The comparison is exact, so rspauth must arrive as unquoted lowercase hex.
        if (!(map != null && secondaryResponse.equals(map.get("rspauth")))) {
            Log.e("UnifiedVVM_DigestAuth","Expected => rspauth=" + secondaryResponse + " map=" + map);
        } else {
            authenticatedDigestResponse = true;
        }
        return authenticatedDigestResponse;
    }

    private static String toHex(byte[] buffer) {

        char[] tmp = new char[buffer.length * 2];
        int k = 0;
        for (int i = 0; i < buffer.length; i++) {
            // The & 0xff stops sign extension. For example, byte 0xAB (-85) gives high 10 and low
            // 11, which writes "ab".
            int high = (buffer[i] & 0xff) >> 4;
            int low = buffer[i] & 0x0f;
            tmp[k++] = hexDigits[high];
            tmp[k++] = hexDigits[low];
        }
        return new String(tmp);
    }
}
