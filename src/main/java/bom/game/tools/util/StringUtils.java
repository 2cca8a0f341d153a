/*
 * Static, stateless text helpers; MD5Encryption builds on byteToHex and lowers its case.
 */
package bom.game.tools.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * Text helpers: cutting text between markers, hex and MD5 text, e-mail check.
 */
public class StringUtils {

    private static final char[] HEX = "0123456789ABCDEF".toCharArray();
    private static final Pattern EMAIL = Pattern.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}$");

    /**
     * The text strictly between start and end, neither marker included. A null start means from
     * the beginning, a null end (or an end not found after start) means to the end. A start that
     * is not found gives "", so callers that test for empty text stop there.
     */
    public static String cutText(String text, String start, String end) {
        int from = 0;
        if (start != null) {
            int index = text.indexOf(start);
            if (index < 0) {
                // e.g. cutText("a[b]c", "[", "]") gives "b", while a missing "[" gives "" rather
                // than the whole text.
                return "";
            }
            from = index + start.length();
        }
        int to = text.length();
        if (end != null) {
            // end is searched for only after start, so an earlier end is ignored.
            int index = text.indexOf(end, from);
            if (index >= 0) {
                to = index;
            }
        }
        return text.substring(from, to);
    }

    /**
     * Two upper-case hex characters per byte, e.g. {0x0B, 0x57} gives "0B57". Null gives "".
     */
    public static String byteToHex(byte[] bytes) {
        if (bytes == null) {
            return "";
        }
        StringBuilder builder = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // The & 0xF drops the sign extension: byte 0xAB is -85, -85 >> 4 is -6, and -6 & 0xF
            // is 10, giving 'A'.
            builder.append(HEX[(b >> 4) & 0xF]).append(HEX[b & 0xF]);
        }
        return builder.toString();
    }

    public static boolean isValidEmail(String email) {
        return email != null && EMAIL.matcher(email).matches();
    }

    /**
     * MD5 of the UTF-8 bytes as 32 lower-case hex characters.
     */
    public static String MD5Encryption(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            // Sixteen digest bytes give 32 hex characters, lowered from byteToHex's upper case.
            return byteToHex(digest).toLowerCase(Locale.ROOT);
        } catch (NoSuchAlgorithmException e) {
            // Every Java and Android runtime provides MD5.
            throw new IllegalStateException(e);
        }
    }
}
