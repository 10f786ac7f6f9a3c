package com.zentetor.consumer.fx.communication;

import android.util.Base64;

import java.nio.charset.Charset;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Signs a cloud request, so the password itself is never sent: the signature is an HMAC-SHA256,
 * keyed with the password, of the request JSON, domain, timestamp and user name, each on its own
 * line, in Base64.
 */
public class SignatureFactory {

    public static String getSignature(String requestJson, String domain, String timestamp, String username, String password) {
        try {
            Charset utf8 = Charset.forName("UTF-8");
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(password.getBytes(utf8), "HmacSHA256"));
            // The server must join the same four parts in this order with "\n". Example: "{}",
            // "d", "1", "u" sign "{}\nd\n1\nu".
            String signed = requestJson + "\n" + domain + "\n" + timestamp + "\n" + username;
            // NO_WRAP keeps the Base64 on one line, with no line breaks.
            return Base64.encodeToString(mac.doFinal(signed.getBytes(utf8)), Base64.NO_WRAP);
        } catch (Exception e) {
            throw new IllegalStateException("HmacSHA256 is not available", e);
        }
    }
}
