/*
 * Tests how IMAGE and IMAGE_PART packets become textures. Covered: the id built from the key, the
 * circular crop and optional ring, replacement of an earlier texture, keeping the old texture when
 * new data cannot be decoded, and rebuilding an image from chunks sent out of order. The helpers
 * read textures through HdState.TEXTURES and the texture manager's live map.
 */
package dev.livegame.hd;

import static dev.livegame.hd.Game.client;
import static dev.livegame.hd.Game.image;
import static dev.livegame.hd.Game.packet;
import static dev.livegame.hd.Game.png;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Map;

import net.minecraft.class_1011;
import net.minecraft.class_1043;
import net.minecraft.class_2960;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class ImageTest {
    /**
     * The manager's live map, so it reflects every texture registered or destroyed after
     * construction.
     */
    private final Map<class_2960, class_1043> textures = client.method_1531().textures;

    @BeforeEach
    void reset() {
        Game.reset();
    }

    private class_1011 texture(String key) {
        // Key to id through HdState.TEXTURES, then id to texture.
        return textures.get(HdState.TEXTURES.get(key)).image();
    }

    private static int[] pixels(class_1011 image) {
        int[] all = new int[image.method_4307() * image.method_4323()];
        // Row-major order: with width 48, i = 50 reads (2, 1).
        for (int i = 0; i < all.length; i++) all[i] = image.method_4315(i % image.method_4307(), i / image.method_4307());
        return all;
    }

    @Test
    void imageBecomesACircleWithItsRingAndReplacesTheOldTexture() {
        image("My Pic", 0xFF8800, png(64, 0xFF00FF00));
        image("plain", -1, png(64, 0xFF00FF00));
        // A frame runs after image packets before anything is checked, as throughout these tests.
        client.frame(0);
        // The key is lower-cased, its space becomes an underscore, and a counter follows.
        assertEquals("minecraft:dynamic/livegame_hd_my_pic_1", HdState.TEXTURES.get("My Pic").toString());
        class_1011 ringed = texture("My Pic");
        // The corner is outside the circle, so its alpha is 0.
        assertEquals(0, ringed.method_4315(0, 0) >>> 24, "corner transparent");
        assertEquals(0xFF00FF00, ringed.method_4315(32, 32), "centre kept");
        // Ring 0xFF8800 reads back with red and blue swapped, because the image stores pixels as
        // ABGR.
        assertEquals(0xFF0088FF, ringed.method_4315(32, 1), "ring at the edge, ABGR");
        assertEquals(0xFF00FF00, texture("plain").method_4315(32, 1), "no ring at -1");

        class_2960 old = HdState.TEXTURES.get("My Pic");
        image("My Pic", -1, png(32, 0xFF0000FF));
        client.frame(0);
        // Replacing a key destroys its previous texture and gives it a new one, here of size 32.
        assertFalse(textures.containsKey(old));
        assertEquals(32, texture("My Pic").method_4307());

        class_2960 kept = HdState.TEXTURES.get("My Pic");
        // Three bytes that are not a PNG: the previous id and texture stay, and a warning is
        // logged.
        image("My Pic", -1, new byte[] {1, 2, 3});
        client.frame(0);
        assertEquals(kept, HdState.TEXTURES.get("My Pic"));
        assertTrue(textures.containsKey(kept));
        assertTrue(Game.log().contains("Resim okunamadı (My Pic)"), Game.log());
    }

    @Test
    void imagePartsOutOfOrderMakeTheSameTextureAndAChunkAtZeroStartsOver() {
        byte[] png = png(48, 0x80336699);
        // Chunk bounds: for a 300-byte PNG, a is 100 and b is 200.
        int a = png.length / 3, b = 2 * png.length / 3;
        // The same picture and ring sent whole, so the two results can be compared pixel for
        // pixel.
        image("whole", 0x112233, png);
        packet(HdPacket.IMAGE_PART, "parts", 0x112233, png.length, 0, a, Arrays.copyOfRange(png, 0, a));
        packet(HdPacket.IMAGE_PART, "parts", 0x112233, png.length, b, png.length - b, Arrays.copyOfRange(png, b, png.length));
        packet(HdPacket.IMAGE_PART, "parts", 0x112233, png.length, a, b - a, Arrays.copyOfRange(png, a, b));
        client.frame(0);
        assertArrayEquals(pixels(texture("whole")), pixels(texture("parts")));

        // A chunk at offset 0 discards what was gathered so far: after 0, a, 0, b the middle part
        // is missing, so no texture appears until the middle is sent again.
        packet(HdPacket.IMAGE_PART, "again", -1, png.length, 0, a, Arrays.copyOfRange(png, 0, a));
        packet(HdPacket.IMAGE_PART, "again", -1, png.length, a, b - a, Arrays.copyOfRange(png, a, b));
        packet(HdPacket.IMAGE_PART, "again", -1, png.length, 0, a, Arrays.copyOfRange(png, 0, a));
        packet(HdPacket.IMAGE_PART, "again", -1, png.length, b, png.length - b, Arrays.copyOfRange(png, b, png.length));
        client.frame(0);
        assertNull(HdState.TEXTURES.get("again"), "the earlier middle chunk was dropped");
        packet(HdPacket.IMAGE_PART, "again", -1, png.length, a, b - a, Arrays.copyOfRange(png, a, b));
        client.frame(0);
        assertEquals(48, texture("again").method_4307());
    }
}
