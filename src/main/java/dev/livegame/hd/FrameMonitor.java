/*
 * Logs frame hitches while a world is being played. onFrame runs at the end of each world render,
 * times the gap since the previous frame and compares it with a running average. The chunk-load
 * listener added by register keeps recent load timestamps, and each detailed hitch log counts
 * those from the last second. All counters are static and shared by both callbacks; each 30 second
 * window ends in a summary and a reset.
 */
package dev.livegame.hd;

import java.util.ArrayDeque;
import java.util.Locale;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientChunkEvents;
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderContext;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_310;

/**
 * Takılma ölçer. Ortalamanın çok üstüne çıkan kareleri takılma sayar; her
 * takılmada son 1 sn'de yüklenen parça sayısını ve parça içi konumu yazar,
 * 30 sn'de bir de özet verir.
 */
final class FrameMonitor {

    private static final double HITCH_MS = 45;      // bundan kısa kare takılma sayılmaz
    private static final int DETAILED_LOGS = 40;
    private static final long SUMMARY_MS = 30_000;

    private static long lastFrame;
    private static double avgFrameMs = 16.0;
    private static long lastHitchAt;
    private static int logged;

    private static final ArrayDeque<Long> chunkLoads = new ArrayDeque<>();

    private static long summaryStart;
    private static int frames;
    private static int hitches;
    private static double worst;
    private static double hitchTotal;

    private FrameMonitor() {}

    static void register() {
        // Timestamps use System.nanoTime, the same clock as onFrame, so the two can be subtracted
        // directly.
        ClientChunkEvents.CHUNK_LOAD.register(
                (world, chunk) -> {
                    long now = System.nanoTime();
                    chunkLoads.addLast(now);
                    while (chunkLoads.size() > 512) chunkLoads.removeFirst();
                });
        LiveGameHdClient.LOG.info("[LiveGame HD] Donma ölçer açık. Sodium: {}",
                FabricLoader.getInstance().isModLoaded("sodium") ? "VAR" : "YOK");
    }

    static void onFrame(WorldRenderContext ctx) {
        class_310 client = class_310.method_1551();
        long now = System.nanoTime();
        if (client.field_1687 == null || client.field_1724 == null || client.method_1493()
                || client.field_1755 != null) {
            // Zeroing lastFrame makes the next playable frame only reseed the clock, so time spent
            // in a menu or paused is never measured as one long frame.
            lastFrame = 0; // menü/duraklatma takılma sayılmaz
            return;
        }
        // summaryStart is seeded only once, by the first measured frame; later windows start where
        // the previous summary reset it.
        if (lastFrame == 0) { lastFrame = now; if (summaryStart == 0) summaryStart = now; return; }
        double ms = (now - lastFrame) / 1e6;
        lastFrame = now;
        frames++;

        // A frame counts only if it is both over 45 ms and over three times the average; with an
        // average of 16 ms the bar is 48 ms.
        if (ms > HITCH_MS && ms > avgFrameMs * 3) {
            hitches++;
            hitchTotal += ms;
            worst = Math.max(worst, ms);
            // The first hitch reports 0 seconds since the previous one, because there is none to
            // measure from.
            double since = lastHitchAt == 0 ? 0 : (now - lastHitchAt) / 1e9;
            lastHitchAt = now;
            if (logged < DETAILED_LOGS) {
                logged++;
                // The camera entity is used when present, otherwise the player.
                var e = client.method_1560() == null ? client.field_1724 : client.method_1560();
                int loads = 0;
                for (long t : chunkLoads) if (now - t < 1_000_000_000L) loads++;
                LiveGameHdClient.LOG.info(String.format(Locale.ROOT,
                        "[LiveGame HD] Takılma %.0f ms | öncekinden %.2f sn sonra | son 1 sn'de yüklenen parça %d | parça içi konum x %d/16 z %d/16 | ortalama kare %.1f ms (%.0f FPS)",
                        ms, since, loads,
                        Math.floorMod(e.method_31477(), 16), Math.floorMod(e.method_31479(), 16),
                        avgFrameMs, 1000.0 / avgFrameMs));
            }
        } else {
            // Hitch frames stay out of the average so one spike does not raise the threshold; each
            // normal frame moves it 5% of the way, so one 20 ms frame takes 16 ms to 16.2.
            avgFrameMs += (ms - avgFrameMs) * 0.05;
        }

        if ((now - summaryStart) / 1_000_000 >= SUMMARY_MS) {
            double secs = (now - summaryStart) / 1e9;
            if (hitches > 0) {
                LiveGameHdClient.LOG.info(String.format(Locale.ROOT,
                        "[LiveGame HD] Son %.0f sn: %d takılma (ortalama %.0f ms, en uzun %.0f ms, her %.1f sn'de bir), ortalama %.0f FPS",
                        secs, hitches, hitchTotal / hitches, worst, secs / hitches, frames / secs));
            }
            summaryStart = now;
            frames = 0; hitches = 0; worst = 0; hitchTotal = 0;
            // Lowering logged to 30 leaves room for ten more detailed lines in the next window
            // once the cap of 40 was reached.
            logged = Math.min(logged, 30); // yeni pencerede de birkaç ayrıntı
        }
    }
}
