/*
 * Parses a GVAS file into three byte runs: the header kept as read, a list of property tags with
 * their values split out, and the tail from the "None" terminator on, also kept as read. Callers
 * change only Property.value, or a BoolProperty's tag byte, through setValue. save then stitches
 * the runs back together and recomputes each size from the value length. sav is the map-based
 * entry point with its own error reporting; load, getValue, setValue and save are the
 * package-level pieces that SavNewUtils combines. msgError is static and shared by all callers.
 */
package bom.game.tools.util;

import com.exclusive.order.ultra.file.UltraFile;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Reads and writes the top-level properties of an Unreal Engine 4 save file (GVAS, the games'
 * Active.sav). It also holds the GVAS parser that SavNewUtils uses.
 * <p>
 * Layout, little-endian: "GVAS", int32 save-game version, int32 package version, engine version
 * (3 x uint16, uint32 changelist, FString branch), int32 custom-version format, int32 count and
 * count x (16-byte GUID, int32), FString save-game class name, then property tags until the name
 * "None": FString name, FString type, int32 size, int32 array index, a type-specific header, a
 * has-GUID byte (+ 16-byte GUID), then size bytes of value. FString = int32 length counting the
 * trailing NUL (negative: UTF-16LE, length in chars), the characters, NUL.
 */
public class SavUtils {

    /**
     * The reason of the last failed sav call.
     */
    public static String msgError;

    /**
     * Works on the file's top-level properties; the file's save-game class name must end with
     * section. read true: for every key of map that names a property, its Integer (IntProperty),
     * Float (FloatProperty) or Boolean (BoolProperty) value replaces the map's value; other keys
     * keep theirs. read false: every key that names a property is written into that property in
     * the property's own type and removed from map once the file is written; keys that name no
     * property, or whose value does not fit, stay in map. The first property of a name is used.
     * Never throws: a failure returns false with msgError set.
     */
    public static boolean sav(String path, String section, Map<String, Object> map, boolean read) {
        try {
            Gvas gvas = load(path, section);
            // Keys are collected here and removed from map only after save succeeds, so a failed
            // write leaves map as it was.
            List<String> written = new ArrayList<>();
            // Loops over a copy of the keys, so the loop never iterates map's own view while map
            // is changed.
            for (String key : new ArrayList<>(map.keySet())) {
                Property property = gvas.find(key);
                if (property == null) {
                    continue;
                }
                if (read) {
                    Object value = getValue(property);
                    // Str, Name and hex results are not put back, so in read mode those keys keep
                    // the caller's value.
                    if (value instanceof Integer || value instanceof Float || value instanceof Boolean) {
                        map.put(key, value);
                    }
                } else if (setValue(property, map.get(key))) {
                    written.add(key);
                }
            }
            // Read mode, or a write where no value fit, never touches the file.
            if (!written.isEmpty()) {
                if (!save(path, gvas)) {
                    msgError = "写入文件失败";
                    return false;
                }
                for (String key : written) {
                    map.remove(key);
                }
            }
            return true;
        } catch (Exception e) {
            msgError = e.getMessage();
            return false;
        }
    }

    /**
     * Reads and parses the file; its save-game class name must end with section.
     */
    static Gvas load(String path, String section) throws IOException {
        // A null result from readBytes is treated as a read failure.
        byte[] bytes = UltraFile.file(path).readBytes();
        if (bytes == null) {
            throw new IOException("读取文件失败");
        }
        Gvas gvas = parse(bytes);
        if (!gvas.className.endsWith(section)) {
            throw new IOException("存档类型不是 " + section + "：" + gvas.className);
        }
        return gvas;
    }

    /**
     * Writes the file back: header, every property rebuilt with its current value size, then the
     * bytes from "None" on as they were read.
     */
    static boolean save(String path, Gvas gvas) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The header is written byte for byte, so all version data and custom versions stay
        // exactly as read.
        out.write(gvas.header, 0, gvas.header.length);
        for (Property property : gvas.properties) {
            // The size field is recomputed from value.length, which is why head stops before the
            // size and tag starts after the index; e.g. a StrProperty grown from "ab" (7 bytes) to
            // "abc" (8 bytes) is written with size 8.
            byte[] sizeIndex = buffer(8).putInt(property.value.length).putInt(property.index).array();
            out.write(property.head, 0, property.head.length);
            out.write(sizeIndex, 0, sizeIndex.length);
            out.write(property.tag, 0, property.tag.length);
            out.write(property.value, 0, property.value.length);
        }
        out.write(gvas.tail, 0, gvas.tail.length);
        return UltraFile.file(path).writeBytes(out.toByteArray());
    }

    /**
     * Integer, Float, Boolean, or String for StrProperty/NameProperty; the value bytes of any
     * other type as upper-case hex text.
     */
    static Object getValue(Property property) throws IOException {
        ByteBuffer value = ByteBuffer.wrap(property.value).order(ByteOrder.LITTLE_ENDIAN);
        try {
            // A value shorter than its type needs, such as an IntProperty with fewer than 4 bytes,
            // underflows and becomes an IOException that names the property.
            switch (property.type) {
                case "IntProperty":
                    return value.getInt();
                case "FloatProperty":
                    return value.getFloat();
                case "BoolProperty":
                    // A BoolProperty keeps its value in the first tag byte, not in the value
                    // bytes.
                    return property.tag[0] != 0;
                case "StrProperty":
                case "NameProperty":
                    return readString(value);
                default:
                    return StringUtils.byteToHex(property.value);
            }
        } catch (BufferUnderflowException e) {
            throw new IOException("属性值错误：" + property.name);
        }
    }

    /**
     * Sets the property in its own type. IntProperty and FloatProperty take a Number or number
     * text (an Int from a Float is rounded), BoolProperty a Boolean or "true"/"false",
     * StrProperty/NameProperty text, any other type hex text of its value bytes. Returns false,
     * leaving the property as it was, when the value does not fit.
     */
    static boolean setValue(Property property, Object value) {
        if (value == null) {
            return false;
        }
        try {
            switch (property.type) {
                case "IntProperty":
                    // Text is trimmed and must be a whole number. A Number is rounded half up, so
                    // 2.5 gives 3 and -2.5 gives -2.
                    int i = value instanceof String ? Integer.parseInt(((String) value).trim())
                            : (int) Math.round(((Number) value).doubleValue());
                    property.value = buffer(4).putInt(i).array();
                    return true;
                case "FloatProperty":
                    // Float.parseFloat itself accepts surrounding whitespace, so no trim is needed
                    // here.
                    float f = value instanceof String ? Float.parseFloat((String) value) : ((Number) value).floatValue();
                    property.value = buffer(4).putFloat(f).array();
                    return true;
                case "BoolProperty":
                    // Only a Boolean or the exact lower-case texts pass, so "True" or 1 is
                    // refused.
                    if (!(value instanceof Boolean) && !"true".equals(value) && !"false".equals(value)) {
                        return false;
                    }
                    // Only the tag byte changes; the value bytes and their size stay as read.
                    property.tag[0] = (byte) ("true".equals(String.valueOf(value)) ? 1 : 0);
                    return true;
                case "StrProperty":
                case "NameProperty":
                    property.value = fString((String) value);
                    return true;
                default:
                    property.value = ByteArr.hexStrToBytes((String) value);
                    return true;
            }
        } catch (ClassCastException | NumberFormatException e) {
            // A value of another kind, or text that is no number, does not fit this property.
            return false;
        }
    }

    private static Gvas parse(byte[] bytes) throws IOException {
        ByteBuffer buffer = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
        try {
            // ISO-8859-1 maps each byte to one char, so any 4 bytes compare without a decoding
            // error.
            if (!"GVAS".equals(new String(take(buffer, 4), StandardCharsets.ISO_8859_1))) {
                throw new IOException("不是 GVAS 存档");
            }
            // Save-game version, package version, engine major, minor, patch and changelist.
            take(buffer, 4 + 4 + 2 + 2 + 2 + 4);
            readString(buffer);
            // Custom-version format, then the count of (GUID, version) pairs.
            buffer.getInt();
            int count = buffer.getInt();
            for (int i = 0; i < count; i++) {
                // Each custom-version entry is a 16-byte GUID and an int32 version, skipped
                // unread.
                take(buffer, 16 + 4);
            }
            Gvas gvas = new Gvas();
            gvas.className = readString(buffer);
            // header ends right after the class name, so it holds everything save must copy before
            // the first property.
            gvas.header = Arrays.copyOf(bytes, buffer.position());
            int start = buffer.position();
            while (buffer.hasRemaining()) {
                String name = readString(buffer);
                if (name.equals("None")) {
                    break;
                }
                String type = readString(buffer);
                // head spans only the name and the type; size and index are read separately so
                // that save can rewrite the size.
                byte[] head = Arrays.copyOfRange(bytes, start, buffer.position());
                int size = buffer.getInt();
                int index = buffer.getInt();
                int tagStart = buffer.position();
                // Types not listed here are taken to have no extra header before the has-GUID
                // byte.
                switch (type) {
                    case "BoolProperty":
                        buffer.get();
                        break;
                    case "StructProperty":
                        // StructProperty: the struct name FString, then a 16-byte GUID.
                        readString(buffer);
                        take(buffer, 16);
                        break;
                    case "ByteProperty":
                    case "EnumProperty":
                    case "ArrayProperty":
                    case "SetProperty":
                        readString(buffer);
                        break;
                    case "MapProperty":
                        readString(buffer);
                        readString(buffer);
                        break;
                    default:
                        break;
                }
                // The has-GUID byte: nonzero means a 16-byte GUID follows before the value.
                if (buffer.get() != 0) {
                    take(buffer, 16);
                }
                // tag holds the type header, the GUID flag and any GUID, so a BoolProperty's value
                // byte is tag[0].
                byte[] tag = Arrays.copyOfRange(bytes, tagStart, buffer.position());
                // take rejects a negative size or one beyond the remaining bytes with the format
                // IOException.
                gvas.properties.add(new Property(name, type, head, index, tag, take(buffer, size)));
                start = buffer.position();
            }
            // From "None" on (it may be followed by more bytes) everything is kept as it was.
            gvas.tail = Arrays.copyOfRange(bytes, start, bytes.length);
            return gvas;
        } catch (BufferUnderflowException e) {
            throw new IOException("存档格式错误");
        }
    }

    private static String readString(ByteBuffer buffer) throws IOException {
        int length = buffer.getInt();
        if (length >= 0) {
            // The length counts the trailing NUL, which is dropped; e.g. length 5 with "None\0"
            // gives "None", and length 0 gives "".
            byte[] chars = take(buffer, length);
            return new String(chars, 0, Math.max(length - 1, 0), StandardCharsets.ISO_8859_1);
        }
        // A negative length counts UTF-16 chars including the NUL, two bytes each; e.g. -3 reads 6
        // bytes and keeps 2 chars. The long product keeps Integer.MIN_VALUE from overflowing, so
        // take rejects it.
        byte[] chars = take(buffer, -2L * length);
        return new String(chars, 0, chars.length - 2, StandardCharsets.UTF_16LE);
    }

    /**
     * An FString: one byte per character when all are ASCII, otherwise UTF-16LE with a negative
     * length; "" is the length 0 alone.
     */
    private static byte[] fString(String text) {
        if (text.isEmpty()) {
            return buffer(4).putInt(0).array();
        }
        // A single non-ASCII char switches the whole string to UTF-16LE.
        boolean ascii = text.chars().allMatch(c -> c < 0x80);
        byte[] chars = (text + "\0").getBytes(ascii ? StandardCharsets.ISO_8859_1 : StandardCharsets.UTF_16LE);
        // For ASCII the length is the byte count including the NUL; for UTF-16 it is the negated
        // char count, e.g. "é" gives 4 bytes and length -2.
        return buffer(4 + chars.length).putInt(ascii ? chars.length : -chars.length / 2).put(chars).array();
    }

    private static byte[] take(ByteBuffer buffer, long count) throws IOException {
        // Negative and oversized counts both become the format error, so a corrupt size never
        // reaches the array allocation.
        if (count < 0 || count > buffer.remaining()) {
            throw new IOException("存档格式错误");
        }
        byte[] bytes = new byte[(int) count];
        buffer.get(bytes);
        return bytes;
    }

    private static ByteBuffer buffer(int size) {
        return ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
    }

    /**
     * A parsed file: the bytes up to and including the class name, the properties, and the bytes
     * from "None" on.
     */
    static class Gvas {
        byte[] header;
        String className;
        final List<Property> properties = new ArrayList<>();
        byte[] tail;

        /**
         * Returns the first property of that name in file order; later properties with the same
         * name are reached only through the list.
         */
        Property find(String name) {
            for (Property property : properties) {
                if (property.name.equals(name)) {
                    return property;
                }
            }
            return null;
        }
    }

    /**
     * One property tag. head (name and type) and tag (type-specific header and GUID flag) are kept
     * as read; the size is taken from value when the file is written.
     */
    static class Property {
        final String name;
        final String type;
        final byte[] head;
        final int index;
        final byte[] tag;
        /**
         * Apart from a BoolProperty's tag byte, this is the only part replaced after parsing.
         */
        byte[] value;

        Property(String name, String type, byte[] head, int index, byte[] tag, byte[] value) {
            this.name = name;
            this.type = type;
            this.head = head;
            this.index = index;
            this.tag = tag;
            this.value = value;
        }
    }
}
