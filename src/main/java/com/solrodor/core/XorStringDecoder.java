/*
 * Rebuilds a string by XOR-ing each int with key, keeping the low 8 bits and reading the bytes as
 * UTF-8. When decodeUnicode is set, it then replaces backslash-u escapes with the characters they
 * name.
 */
package com.solrodor.core;

import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class XorStringDecoder {

    public static String decode(int[] encodedChars, int key, boolean decodeUnicode) {
        // The output is one byte shorter than the input, because the last entry must decode to 0
        // and is skipped. A non-zero last entry writes past the end and throws
        // ArrayIndexOutOfBoundsException, and empty input throws NegativeArraySizeException.
        byte[] byteArray = new byte[encodedChars.length - 1];
        byteArray[0] = 0;

        // 각 정수 값을 XOR 연산으로 디코딩하여 바이트 배열 생성 (마지막 0 종료 값은 제외)
        for (int i = 0; i < encodedChars.length; i++) {
            int decoded = (encodedChars[i] ^ key) & 0xFF;

            if (decoded == 0 && i == encodedChars.length - 1) {
                continue;
            }

            byteArray[i] = (byte) decoded;
        }

        // 바이트 배열을 UTF-8 문자열로 변환
        String decodedString = new String(byteArray, StandardCharsets.UTF_8);

        // 유니코드 디코딩
        if (decodeUnicode) {
            Matcher matcher = Pattern.compile("(\\\\u(\\p{XDigit}{2,4}))")
                    .matcher(decodedString);

            while (matcher.find()) {
                int codePoint = Integer.parseInt(matcher.group(2), 16);
                char character = (char) codePoint;
                decodedString = decodedString.replace(matcher.group(1), "" + character);
            }
        }

        return decodedString;
    }

}
