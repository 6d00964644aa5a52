package cn.dradaria.upgrade.util.encode.crypto;

import java.nio.charset.Charset;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES-128 in CBC mode with PKCS#5 padding. Key and IV are 16-character strings used as their UTF-8
 * bytes (the caller cuts or zero-pads them to 16 characters first). Texts are UTF-8; the cipher
 * text travels as lower-case hex, so it can be put unescaped into a form body. Decryption accepts
 * either hex case and ignores white space, e.g. the line breaks a reader appends.
 */
public class AesCbc128 {

    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
    private static final String ALGORITHM = "AES";
    private static final Charset UTF_8 = Charset.forName("UTF-8");
    private static final char[] HEX_DIGITS = "0123456789abcdef".toCharArray();

    public AesCbc128() {
    }

    /**
     * @return hex cipher text of data; never null
     */
    public String cbc_encrypt(String key, String iv, String data)
            throws InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException,
            InvalidAlgorithmParameterException, IllegalBlockSizeException, BadPaddingException {
        Cipher cipher = init(Cipher.ENCRYPT_MODE, key, iv);
        byte[] plain = (data == null ? "" : data).getBytes(UTF_8);
        return toHex(cipher.doFinal(plain));
    }

    /**
     * @param data hex cipher text as made by {@link #cbc_encrypt}
     * @return the plain text
     * @throws IllegalBlockSizeException when data is empty, is not hex, or is not whole AES blocks
     * @throws BadPaddingException when the key or IV is wrong or data was altered
     */
    public String cbc_decrypt(String key, String iv, String data)
            throws InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException,
            InvalidAlgorithmParameterException, IllegalBlockSizeException, BadPaddingException {
        byte[] encrypted = fromHex(data);
        Cipher cipher = init(Cipher.DECRYPT_MODE, key, iv);
        return new String(cipher.doFinal(encrypted), UTF_8);
    }

    private static Cipher init(int mode, String key, String iv)
            throws InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException,
            InvalidAlgorithmParameterException {
        if (key == null || iv == null) {
            throw new InvalidKeyException("key and iv must not be null");
        }
        byte[] keyBytes = key.getBytes(UTF_8);
        byte[] ivBytes = iv.getBytes(UTF_8);
        if (keyBytes.length != 16) {
            throw new InvalidKeyException("AES-128 key must be 16 bytes, got " + keyBytes.length);
        }
        if (ivBytes.length != 16) {
            throw new InvalidAlgorithmParameterException("CBC iv must be 16 bytes, got " + ivBytes.length);
        }
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(mode, new SecretKeySpec(keyBytes, ALGORITHM), new IvParameterSpec(ivBytes));
        return cipher;
    }

    private static String toHex(byte[] bytes) {
        char[] out = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            out[i * 2] = HEX_DIGITS[(bytes[i] >> 4) & 0x0f];
            out[i * 2 + 1] = HEX_DIGITS[bytes[i] & 0x0f];
        }
        return new String(out);
    }

    /**
     * Bad input is reported as IllegalBlockSizeException (a checked exception the callers handle),
     * never as an unchecked NumberFormatException.
     */
    private static byte[] fromHex(String text) throws IllegalBlockSizeException {
        if (text == null) {
            throw new IllegalBlockSizeException("no cipher text");
        }
        StringBuilder hex = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (!Character.isWhitespace(c)) {
                hex.append(c);
            }
        }
        int len = hex.length();
        if (len == 0 || len % 32 != 0) {
            throw new IllegalBlockSizeException("cipher text is not whole AES blocks in hex, length " + len);
        }
        byte[] out = new byte[len / 2];
        for (int i = 0; i < out.length; i++) {
            int high = Character.digit(hex.charAt(i * 2), 16);
            int low = Character.digit(hex.charAt(i * 2 + 1), 16);
            if (high < 0 || low < 0) {
                throw new IllegalBlockSizeException("cipher text is not hex at " + (i * 2));
            }
            out[i] = (byte) ((high << 4) | low);
        }
        return out;
    }
}
