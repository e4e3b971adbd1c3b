package com.galvifen.reader;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts the word explanations that DBManager keeps in its tables, and decrypts them on reading.
 * AES over UTF-8, Base64 text. A value that does not decrypt is returned as it is, so plain rows
 * still read.
 */
public class AESUtils {

    private static final SecretKeySpec KEY =
            new SecretKeySpec("galvifen.reader!".getBytes(StandardCharsets.UTF_8), "AES");

    public static String encrypt(String data) {
        if (data == null) return null;
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, KEY);
            return Base64.encode(cipher.doFinal(data.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            return data;
        }
    }

    public static String decrypt(String data) {
        if (data == null) return null;
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, KEY);
            return new String(cipher.doFinal(Base64.decode(data)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return data;
        }
    }
}
