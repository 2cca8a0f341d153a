/*
 * A single static decoder that checks the length once and then converts each pair of hex digits
 * into one byte.
 */
package bom.game.tools.util;

/**
 * Turns hex text back into bytes, the inverse of StringUtils.byteToHex.
 */
public class ByteArr {

    /**
     * "0B57" or "0b57" gives {0x0B, 0x57}. Text of odd length or with a non-hex character throws a
     * NumberFormatException.
     */
    public static byte[] hexStrToBytes(String hex) {
        if (hex.length() % 2 != 0) {
            throw new NumberFormatException("十六进制长度错误：" + hex);
        }
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            // Character.digit returns -1 for a character that is not a hex digit, which the next
            // check catches.
            int high = Character.digit(hex.charAt(i * 2), 16);
            int low = Character.digit(hex.charAt(i * 2 + 1), 16);
            if (high < 0 || low < 0) {
                throw new NumberFormatException("十六进制字符错误：" + hex);
            }
            // Example: '5' and '7' give high 5 and low 7, and (5<<4)|7 = 0x57. 'F' and 'F' give
            // 255, which the byte cast turns into -1.
            bytes[i] = (byte) ((high << 4) | low);
        }
        return bytes;
    }
}
