/*
 * Cordova plugin with one "SHA256" action: it hashes the UTF-8 bytes of the first argument with
 * SHA-256 and returns the digest as a 64-character lowercase hex string. If the algorithm or
 * encoding is unavailable, it reports an error through the callback instead, and other actions
 * return false.
 */
package com.intel.ark;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

public class SHA256 extends CordovaPlugin {

    @Override
    public boolean execute(String action, JSONArray args,
            CallbackContext callbackContext) throws JSONException {

        boolean be = false;
        if (action.equals("SHA256")) {
            be = true;
            String data = args.getString(0);
            this.sha256(data, callbackContext);
        }
        return be;
    }

    private void sha256(String data, CallbackContext callbackContext) {
        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance("SHA-256");
            digest.reset();
            // The whole string is hashed in one call, giving a 32-byte result.
            byte[] hashData = digest.digest(data.getBytes("UTF-8"));
            StringBuffer hash = new StringBuffer();
            for (int i = 0; i < hashData.length; i++) {
                /* Seems Java doesn't print bytes as hex
                 * Breakdown:
                 * - Parse the byte as an unsigned byte & convert to int
                 * - Add 256
                 * - Convert string to base16 (hex)
                 * - Trim first character ( 1xx )
                 */
                String r = Integer.toString((hashData[i] & 0xff) + 0x100, 16).substring(1); 
                // For example, byte 0x0A becomes 10 + 256 = 266, which is "10a" in hex and is
                // trimmed to "0a", so each byte adds exactly two digits.
                hash.append(r);
            }
            callbackContext.success(hash.toString());
        } catch (NoSuchAlgorithmException e) {
            callbackContext.error(e.toString());
        } catch (UnsupportedEncodingException uee) {
            callbackContext.error(uee.toString());
        }
    }
}
