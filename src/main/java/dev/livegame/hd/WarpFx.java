package dev.livegame.hd;

import com.mojang.blaze3d.systems.RenderSystem;

import java.util.Random;

import net.minecraft.class_286;
import net.minecraft.class_287;
import net.minecraft.class_289;
import net.minecraft.class_290;
import net.minecraft.class_293;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_757;

import org.joml.Matrix4f;

/**
 * Immersive "enter hyperdrive" effect.
 *
 * <ul><li>{@link #fovScale()} — smooth FOV punch-in / spring-back.</li>
 *     <li>{@link #render} — full-screen warp starfield that streams in and
 *     streams away, plus a coloured edge vignette and an arrival flash.</li></ul>
 *
 * Phases: CHARGE (spin-up + coloured edges) → DASH (streaks + FOV judder)
 * → ARRIVE (flash, settle).
 */
public final class WarpFx {

    static final int PHASE_STOP = 0, PHASE_CHARGE = 1, PHASE_DASH = 2, PHASE_ARRIVE = 3;

    private static final int STREAKS = 160;
    private static final long ARRIVE_MS = 650;

    private static int phase = PHASE_STOP;
    /**
     * Only ever 1 or -1.
     */
    private static int dir = 1;
    private static float power = 1f;
    private static long phaseAt;
    private static long phaseMs = 1000;
    private static float fovAtArrive = 1f;

    // Streak population: angle around centre, speed factor, radial offset,
    // line width, colour mix — fixed seed so the field is stable frame to frame.
    private static final float[] ANGLE = new float[STREAKS];
    private static final float[] SPEED = new float[STREAKS];
    private static final float[] OFFSET = new float[STREAKS];
    private static final float[] WIDTH = new float[STREAKS];
    private static final float[] TINT = new float[STREAKS];

    static {
        Random rnd = new Random(42);
        for (int i = 0; i < STREAKS; i++) {
            ANGLE[i] = (float) (rnd.nextFloat() * Math.PI * 2);
            // Speeds fall in 0.6 to 2.0 and widths in 0.5 to 2.1.
            SPEED[i] = 0.6f + rnd.nextFloat() * 1.4f;
            OFFSET[i] = rnd.nextFloat();
            WIDTH[i] = 0.5f + rnd.nextFloat() * 1.6f;
            TINT[i] = rnd.nextFloat();
        }
    }

    private WarpFx() {}

    /**
     * A newDir of 0 keeps the previous direction. Power is clamped to 1..10. ARRIVE always lasts
     * ARRIVE_MS and ignores durationMs; other phases last at least 100 ms.
     */
    static void start(int newPhase, int newDir, int durationMs, float newPower) {
        long now = System.currentTimeMillis();
        if (newPhase == PHASE_ARRIVE) {
            // Spring back from wherever the current wind-up FOV actually is.
            fovAtArrive = fovScaleRaw(now);
        }
        phase = newPhase;
        if (newDir != 0) dir = newDir > 0 ? 1 : -1;
        power = Math.max(1f, Math.min(10f, newPower));
        phaseAt = now;
        phaseMs = newPhase == PHASE_ARRIVE ? ARRIVE_MS : Math.max(100, durationMs);
    }

    static void clear() {
        phase = PHASE_STOP;
    }

    private static float progress(long now) {
        // Example: 300 ms into a 1000 ms phase gives 0.3. The result is capped at 1 and is not
        // floored at 0.
        return Math.min(1f, (now - phaseAt) / (float) phaseMs);
    }

    private static boolean expired(long now) {
        // CHARGE and DASH get a generous extra time bound before the effect times out.
        long limit = phase == PHASE_DASH ? phaseMs * 3 + 2000 : phaseMs + (phase == PHASE_CHARGE ? 4000 : 0);
        return now - phaseAt > limit;
    }

    // ---------------------------------------------------------------- FOV ----

    /** Multiply the field of view by this (1.0 = untouched). */
    public static double fovScale() {
        if (phase == PHASE_STOP) return 1.0;
        class_310 mc = class_310.method_1551();
        // A client option value of zero or less leaves the FOV untouched.
        if (mc.field_1690 != null && mc.field_1690.method_42454().method_41753() <= 0.0) return 1.0;
        return fovScaleRaw(System.currentTimeMillis());
    }

    private static float fovScaleRaw(long now) {
        if (phase == PHASE_STOP || expired(now)) return 1f;
        if (dir < 0) return 1f; // decelerating: keep the view steady

        float p = progress(now);
        // Power 1 gives 0.09 and power 10 gives 0.18, so the cap is reached only at full power.
        float maxDelta = Math.min(0.18f, 0.08f + 0.01f * power); // strong punch-in
        switch (phase) {
            case PHASE_CHARGE: {
                // slow build toward a slight zoom-in
                return 1f - 0.05f * ease(p);
            }
            case PHASE_DASH: {
                // The punch reaches full strength 220 ms into DASH, however long the phase is.
                float punch = ease(Math.min(1f, (now - phaseAt) / 220f)); // fast punch-in
                float wobble = 0.010f * (float) Math.sin((now - phaseAt) / 45.0); // engine judder
                return 1f + maxDelta * punch + wobble;
            }
            case PHASE_ARRIVE: {
                // bounce back out from the wind-up FOV, overshooting past 1.0 then settling
                float bounce = (float) (Math.exp(-6f * p) * Math.cos(p * 14f));
                return 1f + (fovAtArrive - 1f) * bounce;
            }
            default:
                return 1f;
        }
    }

    /**
     * Quadratic ease-out over 0..1. Example: 0.5 maps to 0.75.
     */
    private static float ease(float t) {
        return 1f - (1f - t) * (1f - t);
    }

    // -------------------------------------------------------------- render ----

    static void render(class_332 ctx, float tickDelta) {
        if (phase == PHASE_STOP) return;
        long now = System.currentTimeMillis();
        if (expired(now)) {
            // Unlike fovScale, rendering also resets the phase once the time bound passes.
            phase = PHASE_STOP;
            return;
        }
        class_310 mc = class_310.method_1551();
        if (mc.field_1690.field_1842) return;

        float w = ctx.method_51421();
        float h = ctx.method_51443();
        float p = progress(now);

        // Colour by direction: blue/white warp fire on the way into hyperdrive,
        // shifting to red-orange retro-burn when decelerating.
        float[] main = dir > 0 ? new float[]{0.25f, 0.85f, 1f} : new float[]{1f, 0.18f, 0.12f};
        float[] alt = dir > 0 ? new float[]{0.85f, 0.95f, 1f} : new float[]{1f, 0.6f, 0.1f};

        float edge; // vignette weight
        float streak; // starfield weight
        switch (phase) {
            case PHASE_CHARGE:
                edge = 0.55f * ease(p);
                streak = 0.25f * p;
                break;
            case PHASE_DASH: {
                float in = Math.min(1f, (now - phaseAt) / 200f);
                float pulse = 0.5f + 0.5f * (float) Math.sin((now - phaseAt) / 90.0);
                edge = (0.45f + 0.25f * pulse) * in;
                streak = in; // full warp within 200 ms
                break;
            }
            case PHASE_ARRIVE:
                edge = 0.6f * (1f - p);
                streak = (1f - p) * (1f - p);
                break;
            default:
                return;
        }

        // The vignette, streaks and flash all go into one buffer and are drawn in a single call
        // below. State changed here is undone after that draw.
        Matrix4f m = ctx.method_51448().method_23760().method_23761();
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        RenderSystem.disableDepthTest();
        RenderSystem.disableCull();
        RenderSystem.setShader(class_757::method_34540);
        class_287 buf = class_289.method_1348().method_1349();
        buf.method_1328(class_293.class_5596.field_27382, class_290.field_1576);

        vignette(buf, m, w, h, main, edge);
        if (streak > 0.01f) streaks(buf, m, w, h, now, main, alt, streak);

        if (phase == PHASE_ARRIVE) {
            // Full-screen flash: starts white, shifts to the main colour, and fades.
            float flash = (float) Math.exp(-5f * p) * 0.85f;
            // The colour shift completes at p = 1/3, about 217 ms into ARRIVE.
            float t0 = Math.min(1f, p * 3f);
            float r = 1f + (main[0] - 1f) * t0;
            float g = 1f + (main[1] - 1f) * t0;
            float b = 1f + (main[2] - 1f) * t0;
            quad(buf, m, 0, 0, w, 0, w, h, 0, h, r, g, b, flash, flash, flash, flash);
        }

        class_286.method_43433(buf.method_1326());
        RenderSystem.enableCull();
        RenderSystem.enableDepthTest();
        RenderSystem.disableBlend();
    }

    /** Soft coloured border: opaque at the screen edge, transparent toward the inside. */
    private static void vignette(class_287 buf, Matrix4f m, float w, float h, float[] col, float amt) {
        if (amt <= 0.01f) return;
        // Example: a 1920x1080 screen gives a 302.4 px band. Each side is a trapezoid whose
        // corners meet on the diagonal, so the bands do not overlap.
        float band = Math.min(w, h) * 0.28f;
        // top
        quad(buf, m, 0, 0, w, 0, w - band, band, band, band, col[0], col[1], col[2], amt, amt, 0f, 0f);
        // bottom
        quad(buf, m, band, h - band, w - band, h - band, w, h, 0, h, col[0], col[1], col[2], 0f, 0f, amt, amt);
        // left
        quad(buf, m, 0, 0, band, band, band, h - band, 0, h, col[0], col[1], col[2], amt, 0f, 0f, amt);
        // right
        quad(buf, m, w - band, band, w, 0, w, h, w - band, h - band, col[0], col[1], col[2], 0f, amt, amt, 0f);
    }

    /**
     * Warp streaks as thin quads radiating from centre. Accelerating: they run
     * outward from near the centre; decelerating: they run inward.
     */
    private static void streaks(class_287 buf, Matrix4f m, float w, float h, long now,
                                float[] main, float[] alt, float amt) {
        float cx = w / 2, cy = h / 2;
        // 5% beyond the corner distance, so streak tips can leave the screen even on the diagonal.
        float maxR = (float) Math.hypot(cx, cy) * 1.05f;
        float minR = Math.min(w, h) * 0.12f;
        // Power 1 draws 62 streaks. Power 10 would ask for 170, which is capped at STREAKS.
        int count = Math.min(STREAKS, (int) (50 + power * 12));
        float stretch = 0.10f + 0.025f * power; // tail length as a fraction of the field

        double secs = (now - phaseAt) / 1000.0;
        for (int i = 0; i < count; i++) {
            // cycling position 0..1 as secs increases
            float base = (float) ((OFFSET[i] + secs * SPEED[i] * (0.9 + power * 0.12)) % 1.0);
            // ease-in on the way out (slow→fast); ease-out for the retro-burn
            float v = dir > 0 ? base * base : 1f - base * base;
            float r1 = minR + (maxR - minR) * v;
            float rTail = (maxR - minR) * stretch * (0.4f + 1.4f * v) * SPEED[i];
            // The tail never reaches inside the inner radius.
            float r0 = Math.max(minR, r1 - rTail);

            float a = ANGLE[i];
            float ca = (float) Math.cos(a), sa = (float) Math.sin(a);
            float width = WIDTH[i] * (0.4f + 1.2f * v);
            float px = -sa, py = ca; // perpendicular, for the quad thickness

            // Fades in over the first quarter of the run. Near the outer end the factor drops
            // toward a floor of 0.3 rather than zero. Example: v=0.1 gives 0.4.
            float fade = Math.min(1f, v * 4f) * Math.min(1f, (1f - v) * 6f + 0.3f);
            float alpha = 0.85f * amt * fade;
            // the trailing end of the streak is transparent
            float aTip = dir > 0 ? alpha : 0f;
            float aTail = dir > 0 ? 0f : alpha;

            // per-streak colour between main and alt
            float tmix = TINT[i];
            float r = main[0] + (alt[0] - main[0]) * tmix;
            float g = main[1] + (alt[1] - main[1]) * tmix;
            float b = main[2] + (alt[2] - main[2]) * tmix;

            float x0 = cx + ca * r0, y0 = cy + sa * r0; // tail
            float x1 = cx + ca * r1, y1 = cy + sa * r1; // tip
            // The tail half-width is a quarter of the tip's, which gives the taper.
            float ht = width * 0.25f;

            // tapered quad: thin tail, thicker tip
            quad(buf, m,
                    x0 - px * ht, y0 - py * ht,
                    x0 + px * ht, y0 + py * ht,
                    x1 + px * width, y1 + py * width,
                    x1 - px * width, y1 - py * width,
                    r, g, b, aTail, aTail, aTip, aTip);
        }
    }

    /**
     * Vertices are emitted as 0,3,2,1, the reverse of argument order. Culling is off while render
     * draws, so either winding shows.
     */
    private static void quad(class_287 buf, Matrix4f m,
                             float x0, float y0, float x1, float y1, float x2, float y2, float x3, float y3,
                             float r, float g, float b, float a0, float a1, float a2, float a3) {
        buf.method_22918(m, x0, y0, 0).method_22915(r, g, b, a0).method_1344();
        buf.method_22918(m, x3, y3, 0).method_22915(r, g, b, a3).method_1344();
        buf.method_22918(m, x2, y2, 0).method_22915(r, g, b, a2).method_1344();
        buf.method_22918(m, x1, y1, 0).method_22915(r, g, b, a1).method_1344();
    }
}
