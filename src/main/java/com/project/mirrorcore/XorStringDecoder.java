/*
 * Turns an int sequence into a string. Each element is XOR-ed with key and only the low byte is
 * kept; the bytes are read as UTF-8, and when unicoded is set, backslash-u escapes are replaced by
 * their characters.
 */
package com.project.mirrorcore;

import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class XorStringDecoder {
        public static String decodeXorString(int[] sequence, int key, boolean unicoded) {
            // The buffer is one shorter than the sequence, because a final element that XORs to
            // zero is treated as a terminator and dropped.
            byte[] result = new byte[sequence.length - 1];
            result[0] = 0;
            for(int i = 0; i < sequence.length; i++) {
                int r = (sequence[i] ^ key) & 0xFF;
                if(r == 0 && i == sequence.length - 1) {
                    break;
                }
                result[i] = (byte) (r & 0xFF);
            }

            String data = new String(result, StandardCharsets.UTF_8);

            if (unicoded) {
                // Matches escapes with two to four hex digits; each match is replaced everywhere
                // it occurs in data.
                Pattern pattern1 = Pattern.compile("(\\\\u(\\p{XDigit}{2,4}))");
                Matcher matcher1 = pattern1.matcher(data);
                while(matcher1.find()) {
                    data = data.replace(matcher1.group(1), "" + (char)Integer.parseInt(matcher1.group(2), 16));
                }
            }

            return data;
        }
}
