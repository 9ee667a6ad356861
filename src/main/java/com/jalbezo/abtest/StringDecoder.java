/*
 * Holds string constants that are stored as XOR-masked integer tables and turned into text once,
 * when the class is initialized. Each table goes through decodeString with its own key and with
 * the unicode-escape step switched off. The last entry of each table is the terminator that
 * decodeString expects. The constants are initialized in declaration order, then the static block
 * runs its calls, the last of which sets DECODED_53. A table that did not end in its key would
 * make decodeString throw, failing class initialization and with it every later use of the class.
 */
package com.jalbezo.abtest;

import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringDecoder {
    /**
     * The first access to the class builds every constant; the final entry of each table equals
     * its key, so only the entries before it become bytes.
     */
    public static final String DECODED_01 = decodeString(new int[]{ 69, 126, 115, 101, 110, 115, 7 }, 7, false);
    public static final String DECODED_02 = decodeString(new int[]{ 112, 117, 105, 106, 100, 97, 122, 97, 100, 113, 100, 122, 118, 97, 110, 37 }, 37, false);
    /**
     * Negative entries work because decodeString keeps only the low 8 bits after the XOR, so an
     * entry and a key that differ by 256 count as equal; tables with a key above 127 therefore end
     * in a negative entry.
     */
    public static final String DECODED_03 = decodeString(new int[]{ -104, -101, -115, -100, -118, -115, -41, -119, -105, -98, -7 }, 249, false);
    public static final String DECODED_04 = decodeString(new int[]{ 76, 111, 109, 101, 105, 124, 97, 123, 96, 106, 90, 102, 124, 107, 111, 106, 14 }, 14, false);
    public static final String DECODED_05 = decodeString(new int[]{ -24, -25, -19, -5, -26, -32, -19, -64, -51, -87, -32, -6, -119 }, 137, false);
    public static final String DECODED_06 = decodeString(new int[]{ -25, -62, -34, -35, -45, -42, -15, -35, -36, -44, -37, -43, -78 }, 178, false);
    public static final String DECODED_07 = decodeString(new int[]{ 36, 39, 43, 41, 36, 104, 43, 39, 38, 46, 33, 47, 104, 33, 59, 104, 38, 61, 36, 36, 104, 41, 38, 44, 104, 47, 45, 60, 104, 46, 58, 39, 37, 104, 58, 45, 37, 39, 60, 45, 72 }, 72, false);
    public static final String DECODED_08 = decodeString(new int[]{ -42, -63, -55, -53, -48, -63, -124, -25, -53, -54, -62, -51, -61, -124, -51, -41, -124, -54, -53, -48, -124, -54, -47, -56, -56, -124, -59, -54, -64, -124, -41, -59, -46, -63, -92 }, 164, false);
    public static final String DECODED_09 = decodeString(new int[]{ -51, -22, -15, -11, -28, -15, -26, -19, -91, -32, -3, -26, -32, -11, -15, -20, -22, -21, -123 }, 133, false);
    public static final String DECODED_10 = decodeString(new int[]{ -127, -122, -127, -100, -85, -121, -122, -114, -127, -113, -56, -97, -127, -100, -128, -24 }, 232, false);
    public static final String DECODED_11 = decodeString(new int[]{ -91, -96, -75, -96, -63 }, 193, false);
    public static final String DECODED_12 = decodeString(new int[]{ -81, -79, -72, -118, -83, -77, -33 }, 223, false);
    public static final String DECODED_13 = decodeString(new int[]{ -84, -71, -86, -65, -67, -84, -8, -88, -74, -65, -8, -67, -96, -79, -85, -84, -8, -85, -77, -79, -88, -8, -84, -73, -8, -68, -73, -81, -74, -76, -73, -71, -68, -40 }, 216, false);
    public static final String DECODED_14 = decodeString(new int[]{ -42, -47, -45, -60, -33, -62, -55, -2, -47, -35, -43, -80 }, 176, false);
    public static final String DECODED_15 = decodeString(new int[]{ 13, 10, 8, 31, 4, 25, 18, 45, 30, 5, 37, 10, 6, 14, 107 }, 107, false);
    public static final String DECODED_16 = decodeString(new int[]{ -30, -15, -26, -25, -3, -5, -6, -38, -11, -7, -15, -108 }, 148, false);
    public static final String DECODED_17 = decodeString(new int[]{ -59, -62, -59, -40, -17, -61, -62, -54, -59, -53, -116, -37, -59, -40, -60, -116, -55, -34, -34, -61, -34, -84 }, 172, false);
    public static final String DECODED_18 = decodeString(new int[]{ 64, 66, 83, 7 }, 7, false);
    public static final String DECODED_19 = decodeString(new int[]{ 44, 11, 3, 6, 15, 14, 74, 30, 5, 74, 9, 5, 4, 4, 15, 9, 30, 74, 30, 5, 74, 25, 15, 24, 28, 15, 24, 106 }, 106, false);
    public static final String DECODED_20 = decodeString(new int[]{ -100, -105, -113, -106, -108, -105, -103, -100, -88, -106, -97, -66, -111, -108, -99, -40, -98, -111, -106, -111, -117, -112, -8 }, 248, false);
    public static final String DECODED_21 = decodeString(new int[]{ 46, 37, 61, 36, 38, 37, 43, 46, 26, 36, 45, 12, 35, 38, 47, 106, 41, 43, 62, 41, 34, 106, 15, 50, 41, 47, 58, 62, 35, 37, 36, 74 }, 74, false);
    public static final String DECODED_22 = decodeString(new int[]{ -92, -85, -84, -90, -117, -84, -74, -89, -80, -92, -93, -95, -89, -125, -84, -90, -128, -89, -91, -85, -84, -30, -96, -89, -91, -85, -84, -62 }, 194, false);
    public static final String DECODED_23 = decodeString(new int[]{ 98, 124, 117, 50, 116, 123, 126, 119, 50, 118, 125, 119, 97, 50, 124, 125, 102, 50, 119, 106, 123, 97, 102, 50, 97, 121, 123, 98, 50, 96, 119, 127, 125, 102, 119, 50, 98, 124, 117, 18 }, 18, false);
    public static final String DECODED_24 = decodeString(new int[]{ -99, -110, -107, -97, -78, -107, -113, -98, -119, -99, -102, -104, -98, -70, -107, -97, -71, -98, -100, -110, -107, -37, -110, -107, -115, -108, -112, -98, -97, -37, -120, -114, -104, -104, -98, -120, -120, -99, -114, -105, -105, -126, -5 }, 251, false);
    public static final String DECODED_25 = decodeString(new int[]{ -67, -71, -92, -72, -105, -72, -75, -89, -89, -101, -74, -66, -12, -67, -89, -12, -70, -95, -72, -72, -44 }, 212, false);
    public static final String DECODED_26 = decodeString(new int[]{ 76, 67, 68, 78, 99, 68, 94, 79, 88, 76, 75, 73, 79, 107, 68, 78, 104, 79, 77, 67, 68, 10, 73, 75, 94, 73, 66, 10, 79, 82, 73, 79, 90, 94, 67, 69, 68, 42 }, 42, false);
    public static final String DECODED_27 = decodeString(new int[]{ -112, -111, -126, -99, -105, -111, -67, -112, -12 }, 244, false);
    /**
     * Shortest table: one content entry plus the terminator, so decodeString builds a bytes array
     * of length 1.
     */
    public static final String DECODED_28 = decodeString(new int[]{ 2, 108 }, 108, false);
    public static final String DECODED_29 = decodeString(new int[]{ -1, -3, -15, -100 }, 156, false);
    public static final String DECODED_30 = decodeString(new int[]{ -6, -28, -118 }, 138, false);
    public static final String DECODED_31 = decodeString(new int[]{ -123, -103, -22 }, 234, false);
    public static final String DECODED_32 = decodeString(new int[]{ 106, 101, 111, 121, 100, 98, 111, 11 }, 11, false);
    public static final String DECODED_33 = decodeString(new int[]{ -49, -34, -34, -8, -53, -36, -35, -57, -63, -64, -82 }, 174, false);
    public static final String DECODED_34 = decodeString(new int[]{ 54, 42, 42, 46, 45, 94 }, 94, false);
    public static final String DECODED_35 = decodeString(new int[]{ 75, 73, 88, 121, 92, 64, 67, 77, 72, 111, 67, 66, 74, 69, 75, 44 }, 44, false);
    public static final String DECODED_36 = decodeString(new int[]{ 96, 118, 125, 119, 51, 99, 124, 96, 103, 51, 90, 125, 103, 118, 97, 125, 114, 127, 19 }, 19, false);
    public static final String DECODED_37 = decodeString(new int[]{ 80, 76, 76, 72, 24, 93, 74, 74, 87, 74, 56 }, 56, false);
    public static final String DECODED_38 = decodeString(new int[]{ -32, -1, -29, -28, -80 }, 176, false);
    public static final String DECODED_39 = decodeString(new int[]{ -120, -92, -91, -65, -82, -91, -65, -26, -97, -78, -69, -82, -53 }, 203, false);
    public static final String DECODED_40 = decodeString(new int[]{ -97, -114, -114, -110, -105, -99, -97, -118, -105, -111, -112, -47, -108, -115, -111, -112, -59, -34, -99, -106, -97, -116, -115, -101, -118, -61, -85, -86, -72, -45, -58, -2 }, 254, false);
    public static final String DECODED_41 = decodeString(new int[]{ -5, -19, -26, -20, -88, -8, -25, -5, -4, -120 }, 136, false);
    public static final String DECODED_42 = decodeString(new int[]{ -85, -86, -72, -13, -26, -34 }, 222, false);
    public static final String DECODED_43 = decodeString(new int[]{ -118, -81, -77, -80, -66, -69, -103, -66, -68, -85, -80, -83, -90, -1, -68, -80, -79, -33 }, 223, false);
    public static final String DECODED_44 = decodeString(new int[]{ -122, -124, -107, -88, -116, -111, -115, -31 }, 225, false);
    public static final String DECODED_45 = decodeString(new int[]{ 31, 88, 105 }, 105, false);
    public static final String DECODED_46 = decodeString(new int[]{ -35, -103, -85 }, 171, false);
    public static final String DECODED_47 = decodeString(new int[]{ 82, 12, 18, 27, 124 }, 124, false);
    public static final String DECODED_48 = decodeString(new int[]{ -91, -69, -78, -43, -109, -100, -103, -112, -43, -101, -102, -127, -43, -109, -102, -128, -101, -111, -49, -11 }, 245, false);
    public static final String DECODED_49 = decodeString(new int[]{ 118, 119, 126, 115, 107, 39, 97, 18 }, 18, false);
    public static final String DECODED_50 = decodeString(new int[]{ 38, 39, 12, 45, 36, 41, 49, 72 }, 72, false);
    public static final String DECODED_51 = decodeString(new int[]{ -19, -42, -45, -42, -41, -49, -42, -104, -51, -56, -44, -41, -39, -36, -7, -34, -52, -35, -54, -104, -39, -37, -52, -47, -41, -42, -126, -72 }, 184, false);
    public static final String DECODED_52 = decodeString(new int[]{ 57, 46, 42, 47, 4, 37, 39, 50, 75 }, 75, false);
    /**
     * Declared without an initializer and assigned as the static block's last step, after all the
     * constants above have been built.
     */
    public static final String DECODED_53;

    static {
        decodeString(new int[]{ -84, -74, -79, -72, -77, -70, -33 }, 223, false);
        decodeString(new int[]{ -13, -21, -14, -22, -9, -98 }, 158, false);
        DECODED_53 = decodeString(new int[]{ -44, -49, -62, -44, -33, -62, -23, -60, -45, -59, -23, -61, -60, -38, -74 }, 182, false);
    }

    // XOR-decodes the values with the key; a last value equal to the key ends the text.
    public static String decodeString(final int[] ints, final int key, final boolean isUnicode) {
        // One slot fewer than the input, since the final entry is only the terminator; that entry
        // must decode to zero so the loop stops before writing index ints.length - 1, which has no
        // slot, and an empty input throws NegativeArraySizeException here.
        final byte[] bytes = new byte[ints.length - 1];
        bytes[0] = 0;

        for (int i = 0; i < ints.length; i++) {
            // XOR with the key, then mask to 0..255: for key 7 and entry 102, 102 ^ 7 = 97, which
            // the mask leaves as is; for negative entries the mask drops the sign-extended high
            // bits.
            final int dec = (ints[i] ^ key) & 0xFF;
            // Only a zero at the last position stops early; a zero anywhere else is stored as a
            // NUL byte and stays in the text.
            if (dec == 0 && i == ints.length - 1) {
                break;
            }
            // The cast turns values 128..255 into negative bytes, Java's signed form; the UTF-8
            // decoding below reads the same bit patterns.
            bytes[i] = (byte) dec;
        }

        // The bytes are read as UTF-8, so multi-byte sequences become single characters and
        // malformed ones become the replacement character.
        String result = new String(bytes, StandardCharsets.UTF_8);

        // Every call in this class passes false, so its constants skip this step.
        if (isUnicode) {
            // Replaces unicode escape sequences with the characters they stand for
            final Pattern pattern = Pattern.compile("(\\\\u(\\p{XDigit}{2,4}))");
            final Matcher matcher = pattern.matcher(result);
            while (matcher.find()) {
                // Parses the digits in base 16 and narrows to char; the escape with digits 0041
                // gives 65, the letter A, and at most four hex digits always fit in a char.
                final char unicodeChar = (char) Integer.parseInt(matcher.group(2), 16);
                // String.replace swaps every occurrence of that escape text at once; the matcher
                // keeps scanning the original text, so a later find of the same escape replaces
                // nothing.
                result = result.replace(matcher.group(1), "" + unicodeChar);
            }
        }

        // With isUnicode false this is the UTF-8 text exactly as decoded.
        return result;
    }
}
