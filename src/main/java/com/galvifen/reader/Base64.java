package com.galvifen.reader;

/**
 * Base64 in the form Util's string_jiami/string_jiemi call it: bytes to text and back.
 */
public class Base64 {

    public static String encode(byte[] data) {
        return java.util.Base64.getEncoder().encodeToString(data);
    }

    public static byte[] decode(String data) {
        return java.util.Base64.getDecoder().decode(data);
    }
}
