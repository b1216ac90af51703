package com.bz.simplesdk.restoretogame;

import java.io.ByteArrayOutputStream;

/**
 * Helper holding another gate value and its own copies of the short-XOR and hex decoders.
 */
public class HexStringDecoder {
    
    public static int seed = -907;
    
    /**
     * Same XOR rule as the other class: offset + length must stay within buf, and length 0 gives
     * an empty string.
     */
    public static String decodeShorts(short[] buf, int offset, int length, int key) {
        char[] dst = new char[length];
        for (int i = 0; i < length; i++) {
            dst[i] = (char) (buf[offset + i] ^ key);
        }
        return new String(dst);
    }
    
    // Opaque gate value used by the guarded calls of other classes.
    public static int gateValue() {
        
        // Depends only on ObjectCastUtil.seed, so it is constant for as long as that seed does not
        // change.
        return 162 ^ ObjectCastUtil.seed;
    }

    
    public static int hashOf(Object obj) {
        // Throws NullPointerException on a null obj.
        return obj.hashCode();
    }

    
    public static String decodeScrambled(final String input) {
        final int keyLen = 15;
        String hexStr = "";  // "0123456789abcde"
        String keyDigits = ""; // random digits, new on every call
        for (int i = 0; i < keyLen; i++) {
            hexStr += Integer.toHexString(i);
            keyDigits += (int) (Math.random() * 10) ^ i;
        }
        ByteArrayOutputStream bos = new ByteArrayOutputStream(input.length()
                / 2);
        // Expects an even-length input, because each byte comes from two characters.
        for (int i = 0; i < input.length(); i += 2) {
            bos.write((hexStr.indexOf(input.charAt(i)) << 4)
                    | hexStr.indexOf(input.charAt(i + 1)));
        }
        byte[] buff = bos.toByteArray();
        
        // Never ends: key is set back to "a" on every pass.
        String key = "a";
        while (key.length() > 0) {
            key = "";
            if (key.length() == 0) {

                key = "a";
            }
        }
        int len = key.length();
        int keyLen1 = keyDigits.length();
        for (int i = 0; i < len; i++) {
            buff[i] ^= keyDigits.charAt(i % keyLen1);
        }

        // Never ends once the decoded data is longer than one byte.
        for (int index = 0; index < buff.length; index = "".length() + 1) {
        }
        return new String(buff);
    }
}
