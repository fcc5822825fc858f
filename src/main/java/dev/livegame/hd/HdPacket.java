/*
 * Decodes one server message into an immutable record whose meaning depends on the leading type
 * byte. read dispatches on that byte and fills only the fields that type uses. It reuses slots
 * such as ring, size and durationMs for other values and leaves the rest at zero, null, -1 or 1.
 * Lengths are checked before any array is allocated, and an unknown type or an out-of-range length
 * throws IllegalArgumentException.
 */
package dev.livegame.hd;

import java.nio.charset.StandardCharsets;

import net.minecraft.class_2540;

/**
 * Sunucudan gelen tek paket. Alanlar türe göre anlamlıdır:
 * <pre>
 *   IMAGE      key, ring(ARGB, -1 = çerçeve yok), png
 *   ATTACH     entityId, key, size, offset, alpha
 *   DETACH     entityId
 *   BANNER     key, title(JSON), subtitle(JSON), durationMs, alpha
 *   BANNER_HIDE
 *   CLEAR
 *   POSE       entityId, mode (0=normal,1=düz)
 *   WARP       entityId(faz), ring(yön), size(güç), durationMs
 * </pre>
 */
public record HdPacket(int type, String key, int entityId, byte[] png,
                       int ring, float size, float offset, float alpha,
                       String title, String subtitle, int durationMs,
                       int total, int partAt,
                       int fadeIn, int fadeOut, int top) {

    static final int IMAGE = 1;
    static final int ATTACH = 2;
    static final int DETACH = 3;
    static final int BANNER = 4;
    static final int BANNER_HIDE = 5;
    static final int CLEAR = 6;
    static final int POSE = 7;
    static final int WARP = 8;
    static final int IMAGE_PART = 9;
    static final int TEXT = 10;
    static final int SCALE = 11;

    /**
     * 2 MiB, or 2,097,152 bytes; it bounds both whole images and the declared total of an image
     * sent in parts.
     */
    static final int MAX_PNG = 2 * 1024 * 1024; // bir resmin en büyük boyutu

    /**
     * Shorthand for types that carry none of total, partAt, fadeIn, fadeOut or top; all five are
     * set to 0.
     */
    private static HdPacket of(int type, String key, int entityId, byte[] png,
                               int ring, float size, float offset, float alpha,
                               String title, String subtitle, int durationMs) {
        return new HdPacket(type, key, entityId, png, ring, size, offset, alpha,
                title, subtitle, durationMs, 0, 0, 0, 0, 0);
    }

    static HdPacket read(class_2540 buf) {
        // readByte is signed, so a byte above 127 becomes negative and falls through to the
        // unknown-type branch.
        int type = buf.readByte();
        return switch (type) {
            case IMAGE -> {
                String key = str(buf);
                int ring = buf.readInt();
                int len = buf.readInt();
                // The length is validated before allocation, so a huge or negative value cannot
                // force a large or invalid array.
                if (len < 0 || len > MAX_PNG) throw new IllegalArgumentException("resim çok büyük: " + len);
                byte[] png = new byte[len];
                buf.readBytes(png);
                yield of(type, key, 0, png, ring, 0, 0, 1, null, null, 0);
            }
            case ATTACH -> {
                int id = buf.readInt();
                String key = str(buf);
                float size = buf.readFloat();
                float offset = buf.readFloat();
                float alpha = buf.readFloat();
                yield of(type, key, id, null, -1, size, offset, alpha, null, null, 0);
            }
            case DETACH -> of(type, null, buf.readInt(), null, -1, 0, 0, 1, null, null, 0);
            case BANNER -> {
                String key = str(buf);
                String title = str(buf);
                String subtitle = str(buf);
                int ms = buf.readInt();
                float alpha = buf.readFloat();
                // Bu alanlar gelmezse varsayılan kullanılır.
                float scale = buf.readableBytes() >= 4 ? buf.readFloat() : 1f;
                int top = buf.readableBytes() >= 4 ? buf.readInt() : 24;
                // The banner scale travels in the size slot, which HdState reads back as the
                // banner's scale.
                yield new HdPacket(type, key, 0, null, -1, scale, 0, alpha,
                        title, subtitle, ms, 0, 0, 0, 0, top);
            }
            case IMAGE_PART -> {
                String key = str(buf);
                int ring = buf.readInt();
                int total = buf.readInt();
                int at = buf.readInt();
                int len = buf.readInt();
                // Checking len against total - at instead of at + len avoids int overflow; total
                // 1000, at 900 and len 150 is rejected because only 100 bytes fit.
                if (total <= 0 || total > MAX_PNG || at < 0 || len < 0 || len > total - at) {
                    throw new IllegalArgumentException("resim parçası hatalı: " + at + "+" + len + "/" + total);
                }
                byte[] part = new byte[len];
                buf.readBytes(part);
                yield new HdPacket(type, key, 0, part, ring, 0, 0, 1,
                        null, null, 0, total, at, 0, 0, 0);
            }
            case TEXT -> {
                String line = str(buf);
                int in = buf.readInt();
                int stay = buf.readInt();
                int out = buf.readInt();
                float scale = buf.readFloat();
                // The line travels in the title slot, the stay time in durationMs, and the fade
                // times in fadeIn and fadeOut.
                yield new HdPacket(type, null, 0, null, -1, scale, 0, 1,
                        line, null, stay, 0, 0, in, out, 0);
            }
            case SCALE -> {
                int id = buf.readInt();
                float scale = buf.readFloat();
                yield of(type, null, id, null, -1, scale, 0, 1, null, null, 0);
            }
            case BANNER_HIDE, CLEAR -> of(type, null, 0, null, -1, 0, 0, 1, null, null, 0);
            case POSE -> {
                int id = buf.readInt();
                int mode = buf.readInt();
                // The mode is carried in the ring slot, and HdState reads it back from there to
                // set the pose.
                yield of(type, null, id, null, mode, 0, 0, 1, null, null, 0);
            }
            case WARP -> {
                int phase = buf.readInt();
                int dir = buf.readInt();
                int ms = buf.readInt();
                float power = buf.readFloat();
                yield of(type, null, phase, null, dir, power, 0, 1, null, null, ms);
            }
            default -> throw new IllegalArgumentException("bilinmeyen tür " + type);
        };
    }

    private static String str(class_2540 buf) {
        int len = buf.readInt();
        // Strings are an int byte length followed by UTF-8 bytes, capped at 64 KiB; a negative
        // length is rejected before allocation.
        if (len < 0 || len > 64 * 1024) throw new IllegalArgumentException("metin çok uzun");
        byte[] b = new byte[len];
        buf.readBytes(b);
        return new String(b, StandardCharsets.UTF_8);
    }
}
