/*
 * Tests the session as a whole: CLEAR and disconnect each empty every piece of mod state,
 * pause-menu changes are reported to the server only when it accepts the channel, long frames are
 * logged with recent chunk loads unless the game is paused, and malformed packets are dropped with
 * a warning. Each test resets and then joins a world with the armor stand and the pig.
 */
package dev.livegame.hd;

import static dev.livegame.hd.Game.PIG;
import static dev.livegame.hd.Game.STAND;
import static dev.livegame.hd.Game.client;
import static dev.livegame.hd.Game.packet;
import static dev.livegame.hd.Game.sleep;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientChunkEvents;
import net.minecraft.class_2818;
import net.minecraft.class_433;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class SessionTest {

    @BeforeEach
    void join() {
        // Reset comes first, so a world left over from an earlier test is gone before the join.
        Game.reset();
        Game.join();
    }

    @Test
    void clearAndDisconnectEmptyEveryStateAndDestroyEveryTexture() {
        // The same checks run once ending with CLEAR and once ending with a disconnect; the loop
        // joins again because the disconnect leaves the world.
        for (Runnable end : List.<Runnable>of(() -> packet(HdPacket.CLEAR), client::disconnect)) {
            Game.join();
            Game.image("a", -1, Game.png(8, 0xFF000000));
            // Only the first 10 of 100 bytes, leaving a partial image pending.
            packet(HdPacket.IMAGE_PART, "b", -1, 100, 0, 10, new byte[10]);
            packet(HdPacket.ATTACH, PIG, "a", 1f, 0f, 1f);
            packet(HdPacket.BANNER, "a", "t", "s", 1000, 1f);
            packet(HdPacket.TEXT, "line", 0, 1000, 0, 1f);
            packet(HdPacket.POSE, STAND, 1);
            packet(HdPacket.SCALE, PIG, 3f);
            packet(HdPacket.WARP, WarpFx.PHASE_DASH, 1, 1000, 1f);
            client.frame(0);
            end.run();
            client.frame(0);
            assertEquals(0, client.method_1531().textures.size());
            assertTrue(HdState.TEXTURES.isEmpty() && HdState.ATTACHED.isEmpty() && HdState.POSES.isEmpty()
                    && HdState.SCALES.isEmpty());
            assertNull(HdState.banner);
            assertNull(HdState.line);
            // A scale of 1.0 means the warp no longer changes the FOV.
            assertEquals(1.0, WarpFx.fovScale());
            // The other 90 bytes do not complete the image, because the pending first chunk was
            // discarded.
            packet(HdPacket.IMAGE_PART, "b", -1, 100, 10, 90, new byte[90]);
            client.frame(0);
            assertTrue(HdState.TEXTURES.isEmpty(), "the partial image was dropped");
        }
    }

    @Test
    void pauseMenuOpenAndCloseAreSentOnceAndOnlyWhenTheServerAcceptsTheChannel() {
        client.field_1755 = new class_433(true);
        // Two frames with the same screen send a single open message.
        client.frame(0);
        client.frame(0);
        client.field_1755 = null;
        client.frame(0);
        // A pause screen built with false sends nothing.
        client.field_1755 = new class_433(false);
        client.frame(0);
        assertEquals(List.of("livegame:hd [1, 1]", "livegame:hd [1, 0]"), Game.server.sent);

        // Once the server no longer lists the channel, neither opening nor closing is sent, so the
        // count stays at 2.
        Game.server.serverChannels.clear();
        client.field_1755 = new class_433(true);
        client.frame(0);
        client.field_1755 = null;
        client.frame(0);
        assertEquals(2, Game.server.sent.size());
    }

    @Test
    void aLongFrameLogsAHitchWithTheChunkLoadsButNotWhilePaused() {
        for (int i = 0; i < 2; i++) ClientChunkEvents.CHUNK_LOAD.invoker().onChunkLoad(client.field_1687, new class_2818());
        // Short frames first, so only the 150 ms gap afterwards stands out; the logged line
        // carries the count of 2 chunk loads.
        for (int i = 0; i < 20; i++) {
            client.frame(0);
            sleep(5);
        }
        sleep(150);
        client.frame(0);
        assertTrue(Game.log().contains("son 1 sn'de yüklenen parça 2"), Game.log());

        Game.log.reset();
        // The same gap while paused must log no hitch line.
        client.paused = true;
        client.frame(0);
        sleep(150);
        client.frame(0);
        client.paused = false;
        client.frame(0);
        assertFalse(Game.log().contains("Takılma"), Game.log());
    }

    @Test
    void malformedPacketsAreDroppedWithAWarningAndChangeNothing() {
        // Six malformed packets: an unknown type, a declared length over MAX_PNG, 10 bytes where
        // 100 are declared, a chunk ending at 1100 past its total of 1000, a chunk length of
        // Integer.MAX_VALUE, and a text one character over 64 KiB.
        packet(99);
        packet(HdPacket.IMAGE, "big", -1, HdPacket.MAX_PNG + 1);
        packet(HdPacket.IMAGE, "short", -1, 100, new byte[10]);
        packet(HdPacket.IMAGE_PART, "out", -1, 1000, 900, 200, new byte[200]);
        packet(HdPacket.IMAGE_PART, "huge", -1, 1000, 900, Integer.MAX_VALUE);
        packet(HdPacket.TEXT, "x".repeat(64 * 1024 + 1), 0, 1000, 0, 1f);
        assertEquals(List.of(), client.frame(0).drawn);
        assertTrue(HdState.TEXTURES.isEmpty());
        // Split with a limit of -1 keeps trailing pieces, so the number of pieces minus one counts
        // the warnings.
        assertEquals(6, Game.log().split("LiveGame HD paketi okunamadı", -1).length - 1, Game.log());
    }
}
