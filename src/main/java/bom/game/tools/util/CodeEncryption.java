/*
 * A static encoder and decoder that share one line walker, eachValue, and one XOR step. Running
 * encryption and then decrypt on the same text gives the original back, because XOR with the same
 * key undoes itself.
 */
package bom.game.tools.util;

import java.nio.charset.StandardCharsets;
import java.util.function.UnaryOperator;
import java.util.regex.Pattern;

/**
 * The games' UserCustom.ini encoding: each "+CVars=" line keeps its prefix and stores its value as
 * the upper-case hex of every UTF-8 byte XOR 0x79 ("r.PUBG" is "0B57292C3B3E"). Section headers
 * and all other lines stay plain. Both directions work line by line and keep the "\n" structure.
 */
public class CodeEncryption {

    private static final String CVARS = "+CVars=";
    private static final int KEY = 0x79;
    /**
     * Upper-case only, matching what byteToHex writes. As a result, decrypt leaves a value written
     * in lower-case hex as it is.
     */
    private static final Pattern HEX = Pattern.compile("[0-9A-F]+");

    /**
     * Encodes the value of every "+CVars=" line.
     */
    public static String encryption(String plain) {
        return eachValue(plain, value -> StringUtils.byteToHex(xor(value.getBytes(StandardCharsets.UTF_8))));
    }

    /**
     * Decodes the value of every "+CVars=" line whose value is such hex; every other line is left
     * as it is.
     */
    public static String decrypt(String fileText) {
        // Example: "0B57" passes both checks and decodes to two bytes, while "ABC" fails the
        // even-length test and stays as written. hexStrToBytes therefore never receives odd-length
        // input from here.
        return eachValue(fileText, value -> value.length() % 2 == 0 && HEX.matcher(value).matches()
                ? new String(xor(ByteArr.hexStrToBytes(value)), StandardCharsets.UTF_8) : value);
    }

    /**
     * Applies change to the value of every "+CVars=" line and joins the lines again with "\n".
     */
    private static String eachValue(String text, UnaryOperator<String> change) {
        StringBuilder builder = new StringBuilder();
        // A limit of -1 keeps trailing empty strings, so a final "\n" survives the round trip.
        String[] lines = text.split("\n", -1);
        for (int i = 0; i < lines.length; i++) {
            if (i != 0) {
                builder.append("\n");
            }
            if (lines[i].startsWith(CVARS)) {
                // Only lines starting exactly with the prefix count, so a line with a leading
                // space or a lower-case prefix stays plain.
                builder.append(CVARS).append(change.apply(lines[i].substring(CVARS.length())));
            } else {
                builder.append(lines[i]);
            }
        }
        return builder.toString();
    }

    /**
     * Changes the array in place and returns it. Each caller passes a fresh array from getBytes or
     * hexStrToBytes, so no shared data is altered.
     */
    private static byte[] xor(byte[] bytes) {
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) (bytes[i] ^ KEY);
        }
        return bytes;
    }
}
