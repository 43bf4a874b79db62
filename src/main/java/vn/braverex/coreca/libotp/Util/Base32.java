/*
 * Converts bytes to and from RFC 4648 Base32 text by streaming bits through an int buffer. encode
 * emits one letter per 5 bits and pads the result to a multiple of 8 characters. decode strips
 * trailing padding, uppercases the text, and emits one byte per 8 bits collected.
 */
package vn.braverex.coreca.libotp.Util;

import java.io.ByteArrayOutputStream;

/**
 * RFC 4648 Base32, written with "=" padding; decoding takes it with or without the padding.
 */
public class Base32 {
    private static final String ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZ234567";

    public static class DecodingException extends Exception {
        public DecodingException(String message) {
            super(message);
        }
    }

    public static String encode(byte[] data) {
        StringBuilder result = new StringBuilder();
        int buffer = 0;
        int bitsLeft = 0;
        for (byte b : data) {
            // New bits enter at the bottom of the buffer, and only the low bitsLeft bits are still
            // unread; shifting by bitsLeft-5 and masking with 31 takes the top five of them.
            buffer = (buffer << 8) | (b & 0xff);
            bitsLeft += 8;
            while (bitsLeft >= 5) {
                result.append(ALPHABET.charAt((buffer >> (bitsLeft - 5)) & 31));
                bitsLeft -= 5;
            }
        }
        if (bitsLeft > 0) {
            // Leftover bits are shifted up to fill a 5-bit group. For one byte 0xFF, this gives 31
            // and then the last 3 bits as 11100 (28), so the output is "74======".
            result.append(ALPHABET.charAt((buffer << (5 - bitsLeft)) & 31));
        }
        while (result.length() % 8 != 0) {
            result.append('=');
        }
        return result.toString();
    }

    public static byte[] decode(String encoded) throws DecodingException {
        ByteArrayOutputStream result = new ByteArrayOutputStream();
        int buffer = 0;
        int bitsLeft = 0;
        // Only trailing '=' characters are removed; an '=' elsewhere, a space, or any character
        // outside the alphabet throws DecodingException.
        for (char c : encoded.replaceAll("=+$", "").toUpperCase().toCharArray()) {
            int value = ALPHABET.indexOf(c);
            if (value < 0) {
                throw new DecodingException("Illegal character: " + c);
            }
            buffer = (buffer << 5) | value;
            bitsLeft += 5;
            if (bitsLeft >= 8) {
                // Bits that don't fill a whole byte at the end are dropped, so "74" decodes back
                // to the single byte 0xFF.
                result.write(buffer >> (bitsLeft - 8));
                bitsLeft -= 8;
            }
        }
        return result.toByteArray();
    }
}
