/*
 * Tests the HUD banner, the centred text line and the warp effect by driving frames across real
 * sleeps. Each test starts from Game.reset. Fades are checked by reading the alpha of drawn
 * colours, and the timing checks use open ranges so scheduling jitter does not fail them. Warp
 * checks count vertices drawn by the frame and call GameRendererFovMixin's handler directly with a
 * vanilla FOV of 70.
 */
package dev.livegame.hd;

import static dev.livegame.hd.Game.client;
import static dev.livegame.hd.Game.packet;
import static dev.livegame.hd.Game.sleep;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import dev.livegame.hd.mixin.GameRendererFovMixin;

import net.minecraft.class_286;
import net.minecraft.class_332;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

class HudTest {

    @BeforeEach
    void reset() {
        // Leaves the world and clears the mod's state, so no banner, text or warp carries over
        // between tests.
        Game.reset();
    }

    private static int alpha(class_332.Drawn drawn) {
        // An unsigned shift takes the alpha byte as 0 to 255.
        return drawn.color() >>> 24;
    }

    @Test
    void bannerDrawsAtItsTopAndScaleFadesInKeepsItsFadeAndFadesOutWhenHidden() {
        Game.image("ann", -1, Game.png(16, 0xFFFFFFFF));
        packet(HdPacket.BANNER, "ann", "{\"text\":\"Gol!\"}", "\"Ali 1-0\"", 5000, 1f, 2f, 40);
        // The first frame starts the fade; the second, 100 ms later, catches the banner part way
        // in.
        client.frame(0);
        sleep(100);
        List<class_332.Drawn> drawn = client.frame(0).drawn;
        // Draw order is the background fill, the image texture, the title and the subtitle. The
        // JSON component and the quoted JSON string are drawn as plain text.
        assertEquals(List.of("fill", HdState.TEXTURES.get("ann").toString(), "Gol!", "Ali 1-0"),
                drawn.stream().map(class_332.Drawn::what).toList());
        // 480 / 2 = 240 wide; the box is 36 + 15 + 42 = 93 wide at x 73, y 40 / 2 = 20; all doubled.
        class_332.Drawn box = drawn.get(0);
        // Box height 92 is 46 at half the scale, drawn from 40 to 132.
        assertEquals(List.of(146f, 40f, 332f, 132f), List.of(box.x1(), box.y1(), box.x2(), box.y2()));
        assertEquals(List.of(156f, 50f), List.of(drawn.get(1).x1(), drawn.get(1).y1()));
        assertEquals(List.of(238f, 62f, 90f), List.of(drawn.get(2).x1(), drawn.get(2).y1(), drawn.get(3).y1()));
        int fadingIn = alpha(drawn.get(2));
        assertTrue(fadingIn > 4 && fadingIn < 200, "fading in: " + fadingIn);

        // The same key, with a plain title this time; the fade carries on from where it was
        // instead of restarting, so alpha is higher 50 ms later.
        packet(HdPacket.BANNER, "ann", "Gol!!", "\"Ali 2-0\"", 5000, 1f, 2f, 40);
        sleep(50);
        drawn = client.frame(0).drawn;
        assertEquals("Gol!!", drawn.get(2).what());
        assertTrue(alpha(drawn.get(2)) > fadingIn, "the same key keeps its fade");

        packet(HdPacket.BANNER_HIDE);
        // The frame that handles BANNER_HIDE starts the fade-out; 100 ms later it is partway, and
        // 300 ms after the hide nothing is drawn and the banner is cleared.
        client.frame(0);
        sleep(100);
        int fadingOut = alpha(client.frame(0).drawn.get(2));
        assertTrue(fadingOut > 4 && fadingOut < 255, "fading out: " + fadingOut);
        sleep(200);
        assertEquals(List.of(), client.frame(0).drawn);
        assertNull(HdState.banner);
    }

    @Test
    void textIsCentredFadesInHoldsFadesOutAndIsGone() {
        // 400 ms in, 400 held, 400 out. After the first frame, 200 ms falls in the fade-in, 600 in
        // the hold, 1000 in the fade-out and 1300 past the end.
        packet(HdPacket.TEXT, "Merhaba", 400, 400, 400, 2f);
        client.frame(0);
        sleep(200);
        // The text is the frame's second draw.
        class_332.Drawn fadingIn = client.frame(0).drawn.get(1);
        assertEquals("Merhaba", fadingIn.what());
        // 7 characters of 6 px at scale 2, centred on x 240 at 30% of the height (81).
        assertEquals(List.of(198f, 81f, 282f), List.of(fadingIn.x1(), fadingIn.y1(), fadingIn.x2()));
        assertTrue(alpha(fadingIn) > 4 && alpha(fadingIn) < 255, "fading in");
        sleep(400);
        assertEquals(255, alpha(client.frame(0).drawn.get(1)), "holding");
        sleep(400);
        int fadingOut = alpha(client.frame(0).drawn.get(1));
        assertTrue(fadingOut > 4 && fadingOut < 255, "fading out: " + fadingOut);
        sleep(300);
        assertEquals(List.of(), client.frame(0).drawn);
        assertNull(HdState.line);
    }

    /** The FOV the game would get through GameRendererFovMixin for a vanilla 70. */
    private static double fov(boolean changingFov) {
        // Cancellable, with 70 as the value the game would return before the handler runs.
        CallbackInfoReturnable<Double> cir = new CallbackInfoReturnable<>("getFov", true, Double.valueOf(70));
        // An anonymous subclass, because the mixin is abstract; Game.inject looks for the handler
        // on the superclass.
        Game.inject(new GameRendererFovMixin() {}, client.camera, 0f, changingFov, cir);
        return cir.getReturnValue();
    }

    /** Vertices the warp draws afterMs after the packets so far take effect. */
    private static int verticesDrawn(long afterMs) {
        // This first frame applies the packets sent so far; only the frame after the sleep is
        // counted.
        client.frame(0);
        class_286.drawn.clear();
        sleep(afterMs);
        client.frame(0);
        return class_286.drawn.stream().mapToInt(buffer -> buffer.vertices().size()).sum();
    }

    @Test
    void warpDrawsVignetteStreaksAndFlashScalesTheFovAndStopsPastItsTimeBound() {
        // Power 1: 62 streaks of 4 vertices, a vignette of 4 quads, a flash of one.
        packet(HdPacket.WARP, WarpFx.PHASE_CHARGE, 1, 300, 1f);
        // CHARGE draws the vignette and the streaks but no flash.
        assertEquals(16 + 62 * 4, verticesDrawn(150));
        assertTrue(fov(true) < 70, "CHARGE zooms in");

        packet(HdPacket.WARP, WarpFx.PHASE_DASH, 0, 1000, 1f);
        assertEquals(16 + 62 * 4, verticesDrawn(250));
        assertTrue(fov(true) > 75, "DASH punches out");
        // With changingFov false, the handler leaves 70 as it is.
        assertEquals(70, fov(false));
        // With that option at 0, the FOV change has no effect; it is put back to 1.0 for the
        // checks after it.
        client.field_1690.method_42454().value = 0.0;
        assertEquals(70, fov(true));
        client.field_1690.method_42454().value = 1.0;

        packet(HdPacket.WARP, WarpFx.PHASE_ARRIVE, 0, 0, 1f);
        // ARRIVE adds the four-vertex flash: 16 + 248 + 4 = 268.
        assertEquals(16 + 62 * 4 + 4, verticesDrawn(50));
        // 50 + 700 ms is past the 650 ms ARRIVE lasts, so nothing is drawn and the FOV is back at
        // 70.
        assertEquals(0, verticesDrawn(700), "ARRIVE is over after 650 ms");
        assertEquals(70, fov(true));
    }
}
