package com.samsung.vvm.testing;

import android.content.Intent;
import android.net.Uri;
import android.telephony.PhoneNumberUtils;

import com.android.internal.telephony.GsmAlphabet;

import java.io.ByteArrayOutputStream;

/**
 * Delivers a port-addressed (data) SMS as the platform broadcasts it: DATA_SMS_RECEIVED for
 * sms://localhost:port with one 3GPP SMS-DELIVER PDU holding the text in the GSM 7-bit alphabet
 * behind a 16-bit application-port header, to the manifest receivers filtering that port.
 */
public final class DataSms {
    private DataSms() {
    }

    public static void send(String from, int port, String text, int slot, int subId) {
        int delivered = ManifestReceivers.deliver(new Intent("android.intent.action.DATA_SMS_RECEIVED", Uri.parse("sms://localhost:" + port))
                .putExtra("pdus", new Object[] {deliverPdu(from, port, text)}).putExtra("format", "3gpp")
                .putExtra("android.telephony.extra.SUBSCRIPTION_INDEX", subId).putExtra("phone", slot));
        if (delivered == 0) throw new AssertionError("no receiver for data SMS on port " + port);
    }

    static byte[] deliverPdu(String from, int port, String text) {
        try {
            ByteArrayOutputStream pdu = new ByteArrayOutputStream();
            pdu.write(0x00); // no SMSC address
            pdu.write(0x44); // SMS-DELIVER, no more messages, user data header present
            byte[] oa = PhoneNumberUtils.networkPortionToCalledPartyBCD(from);
            pdu.write((oa.length - 1) * 2 - ((oa[oa.length - 1] & 0xf0) == 0xf0 ? 1 : 0));
            pdu.write(oa);
            pdu.write(0x00); // protocol identifier
            pdu.write(0x00); // GSM 7-bit
            pdu.write(new byte[] {0x42, 0x21, 0x30, 0x01, 0x00, 0x00, 0x00}); // 2024-12-03 10:00:00 UTC
            byte[] header = {0x05, 0x04, (byte) (port >> 8), (byte) port, 0x00, 0x00};
            pdu.write(GsmAlphabet.stringToGsm7BitPackedWithHeader(text, header));
            return pdu.toByteArray();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
