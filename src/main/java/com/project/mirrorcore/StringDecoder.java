/*
 * Turns an int array back into a string by XOR-ing each element with a key, keeping the low byte
 * and decoding the bytes as UTF-8. When asked, it also replaces backslash-u hex escapes with the
 * characters they name.
 */
package com.project.mirrorcore;

import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 字符串解密
 * 本类用于对经过加密的字符串进行解密处理
 */
public class StringDecoder {

    /**
     * 解密字符串
     *
     * @param enc             加密后的数组
     * @param enc_key         加密密钥
     * @param urlDecode       是否需要将 Unicode 转义序列还原为字符
     * @return 解密后的原始字符串
     */
    public static String decode(int[] enc, int enc_key, boolean urlDecode) {
        // The buffer has one slot fewer than the input because the last element is expected to
        // decode to 0 and end the loop. Example: key 5 with input 0x4D, 0x05 stores 0x48 and then
        // stops.
        byte[] enc_b = new byte[enc.length - 1];
        enc_b[0] = 0;

        // 解密字节数组
        for (int i = 0; i < enc.length; i++) {
            int k = enc[i] ^ enc_key;
            k = k & 0xff;

            // 如果解密后为0且为最后一位，则认为是字符串结束标志
            if (k == 0 && i == enc.length - 1) {
                break;
            }
            enc_b[i] = (byte) k;
        }

        // 将字节数组转换为字符串
        String result = new String(enc_b, StandardCharsets.UTF_8);

        // 将 Unicode 转义序列还原为字符
        if (urlDecode) {
            // Matches a backslash, the letter u and 2 to 4 hex digits. Every occurrence of a match
            // is replaced by the char with that code, for example u0041 after a backslash becomes
            // A.
            Pattern p = Pattern.compile("(\\\\u(\\p{XDigit}{2,4}))");
            Matcher m = p.matcher(result);
            while (m.find()) {
                char ch = (char) Integer.parseInt(m.group(2), 16);
                result = result.replace(m.group(1), ch + "");
            }
        }

        return result;
    }
}
