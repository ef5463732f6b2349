/*
 * Reads whole streams into memory and exposes the app's stored-value decoding.
 */
package com.ixtafen.cross_stitch.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

public class StreamUtil {

    /**
     * Reads to end of stream in 8 KB chunks and leaves closing the stream to the caller.
     */
    public static byte[] readBytes(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int len;
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
        return out.toByteArray();
    }

    /** The whole stream as UTF-8 text. */
    public static String readString(InputStream in) throws IOException {
        return new String(readBytes(in), "UTF-8");
    }

    /** Decodes a value in the app's stored encoding (CryptoHelper). */
    public static String decodeValue(String text) throws UnsupportedEncodingException {
        // Any decryption failure arrives as UnsupportedEncodingException, because CryptoHelper
        // wraps it that way.
        return CryptoHelper.decrypt(text);
    }
}
