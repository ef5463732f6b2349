/*
 * encrypt and decrypt are inverses: UTF-8 text is AES-encrypted with PKCS5 padding and then
 * Base64-encoded without line breaks, and decrypt undoes the steps in reverse. Every failure,
 * whether bad Base64, bad padding or a missing cipher, reaches the caller as
 * UnsupportedEncodingException, so one catch is enough.
 */
package com.ixtafen.cross_stitch.util;

import android.util.Base64;

import java.io.UnsupportedEncodingException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * The stored encoding of the coin balance: AES with the app's own key, as Base64 text.
 */
class CryptoHelper {

    private static final byte[] KEY = "ixtafen-stitches".getBytes();

    static String encrypt(String text) throws UnsupportedEncodingException {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY, "AES"));
            return Base64.encodeToString(cipher.doFinal(text.getBytes("UTF-8")), Base64.NO_WRAP);
        } catch (UnsupportedEncodingException e) {
            // Rethrown as it is so that the general catch below does not wrap it a second time.
            throw e;
        } catch (Exception e) {
            throw new UnsupportedEncodingException(e.toString());
        }
    }

    /**
     * Reads back only what encrypt wrote; any other text raises UnsupportedEncodingException.
     */
    static String decrypt(String text) throws UnsupportedEncodingException {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY, "AES"));
            return new String(cipher.doFinal(Base64.decode(text, Base64.NO_WRAP)), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw e;
        } catch (Exception e) {
            throw new UnsupportedEncodingException(e.toString());
        }
    }
}
