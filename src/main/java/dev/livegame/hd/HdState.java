/*
 * Holds the client-side state that server packets change: decoded textures, the current banner and
 * text line, per-entity attachments, poses and scales, and images still arriving in parts. apply
 * turns each parsed packet into changes to these static maps and fields, and clear empties all of
 * them and releases the textures. BannerHud reads banner and TEXTURES each frame, so a change made
 * here shows up on the next frame.
 */
package dev.livegame.hd;

import java.io.ByteArrayInputStream;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import net.minecraft.class_1011;
import net.minecraft.class_1043;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;

/** İstemci tarafındaki HD oyun durumu: resimler, başlık ve gövde ekleri. */
public final class HdState {

    record Attachment(String key, float size, float offset, float alpha) {}

    /**
     * shownAt, until and hideAt are wall-clock milliseconds that BannerHud turns into fades;
     * setting hiding switches the banner to a fade-out from hideAt.
     */
    static final class Banner {
        String key;
        class_2561 title, subtitle;
        long shownAt, until;
        float alpha;
        float scale = 1f;
        int top = 24;
        boolean hiding;
        long hideAt;
    }

    /** Ekranda geçici duran metin. */
    static final class Line {
        class_2561 text;
        float scale;
        long shownAt;
        int fadeIn, stay, fadeOut;
    }

    private static final Map<String, Partial> PARTIALS = new HashMap<>();

    /** Ekrandaki şu anki satır (yalnız istemci iş parçacığından okunur). */
    static Line line;

    /** key → işlenmiş (yuvarlatılmış madeni paralı) doku. */
    static final Map<String, class_2960> TEXTURES = new HashMap<>();

    static final Map<Integer, Attachment> ATTACHED = new HashMap<>();
    static final Map<Integer, Integer> POSES = new HashMap<>();
    static Banner banner;
    /** Varlık → ölçek (HD resim/canlı simgeyi de büyütür). */
    static final Map<Integer, Float> SCALES = new HashMap<>();

    /** Varlığın uygulanmış ölçeği; yoksa 1.0. */
    public static float scale(int entityId) {
        Float s = SCALES.get(entityId);
        return s == null ? 1f : s;
    }

    /** Varlık düz pozda mı? (poz yoksa hayır.) */
    public static boolean flat(int entityId) {
        Integer mode = POSES.get(entityId);
        return mode != null && mode == 1;
    }

    private HdState() {}

    static void apply(class_310 client, HdPacket p) {
        switch (p.type()) {
            case HdPacket.IMAGE -> loadImage(client, p.key(), p.png(), p.ring());
            case HdPacket.ATTACH -> ATTACHED.put(p.entityId(),
                    new Attachment(p.key(), p.size(), p.offset(), p.alpha()));
            case HdPacket.DETACH -> ATTACHED.remove(p.entityId());
            case HdPacket.BANNER -> {
                long now = System.currentTimeMillis();
                // A BANNER whose key matches a visible, non-hiding banner updates it in place and
                // keeps shownAt, so the text changes without a new fade-in; any other BANNER
                // starts a fresh one.
                boolean same = banner != null && !banner.hiding && p.key().equals(banner.key);
                Banner b = same ? banner : new Banner();
                b.key = p.key();
                b.title = parse(p.title());
                b.subtitle = parse(p.subtitle());
                b.alpha = p.alpha();
                b.scale = p.size() <= 0f ? 1f : p.size();
                b.top = p.top();
                if (!same) b.shownAt = now;
                // The duration is raised to at least 500 ms, so a durationMs of 0 gives until =
                // now + 500.
                b.until = now + Math.max(500, p.durationMs());
                b.hiding = false;
                banner = b;
            }
            case HdPacket.BANNER_HIDE -> {
                // Only the first hide counts, so repeated BANNER_HIDE packets do not restart the
                // fade-out.
                if (banner != null && !banner.hiding) {
                    banner.hiding = true;
                    banner.hideAt = System.currentTimeMillis();
                }
            }
            case HdPacket.POSE -> {
                // Mode 0 removes the entry, and flat reports true only for mode 1.
                if (p.ring() == 0) POSES.remove(p.entityId());
                else POSES.put(p.entityId(), p.ring());
            }
            case HdPacket.WARP -> WarpFx.start(p.entityId(), p.ring(), p.durationMs(), p.size());
            case HdPacket.IMAGE_PART -> {
                Partial part = PARTIALS.get(p.key());
                // A new buffer starts when none exists, when the total differs, or when a part
                // begins at offset 0, so a resent image restarts; a matching total also keeps the
                // copy inside data, because read checked at and len against total.
                if (part == null || part.data.length != p.total() || p.partAt() == 0) {
                    part = new Partial(p.total(), p.ring());
                    PARTIALS.put(p.key(), part);
                }
                System.arraycopy(p.png(), 0, part.data, p.partAt(), p.png().length);
                part.received += p.png().length;
                // Completion is judged by the bytes received, and the entry is removed before
                // decoding, so a failed decode leaves no partial behind.
                if (part.received >= part.data.length) {
                    PARTIALS.remove(p.key());
                    loadImage(client, p.key(), part.data, part.ring);
                }
            }
            case HdPacket.TEXT -> {
                Line l = new Line();
                l.text = parse(p.title());
                l.scale = p.size() <= 0f ? 1f : p.size();
                l.shownAt = System.currentTimeMillis();
                l.fadeIn = Math.max(0, p.fadeIn());
                // 0/negatif gelirse yazı anında silinmesin.
                l.stay = Math.max(100, p.durationMs());
                l.fadeOut = Math.max(0, p.fadeOut());
                line = l;
            }
            case HdPacket.SCALE -> {
                float sc = p.size();
                // Scales at or below 0.05, or within 0.001 of 1, remove the entry so scale returns
                // 1; larger values are capped, so 12 becomes 8.
                if (sc > 0.05f && Math.abs(sc - 1f) >= 0.001f) SCALES.put(p.entityId(), Math.min(sc, 8f));   // abartı üst sınır
                else SCALES.remove(p.entityId());
            }
            case HdPacket.CLEAR -> clear(client);
            default -> {}
        }
    }

    /** Tüm durumu boşalt (CLEAR paketi ya da bağlantı kopunca). */
    static void clear(class_310 client) {
        ATTACHED.clear();
        POSES.clear();
        SCALES.clear();
        banner = null;
        line = null;
        PARTIALS.clear();
        WarpFx.clear();
        // Each id goes through the same texture-manager call that loadImage uses on a replaced
        // image, before the map is emptied.
        for (class_2960 id : TEXTURES.values()) {
            client.method_1531().method_4615(id);
        }
        TEXTURES.clear();
    }

    /**
     * A null parse result becomes empty text; if parsing throws, the raw string is shown as
     * literal text.
     */
    private static class_2561 parse(String json) {
        try {
            class_2561 t = class_2561.class_2562.method_10877(json);
            return t == null ? class_2561.method_43473() : t;
        } catch (Exception e) {
            // Düz metin gönderilmiş olabilir.
            return class_2561.method_43470(json);
        }
    }

    /** Resmi okur, daire dışını şeffaflaştırır, isteğe bağlı madeni para çerçevesi çizer. */
    private static void loadImage(class_310 client, String key, byte[] png, int ring) {
        class_1011 img;
        try {
            img = class_1011.method_4309(new ByteArrayInputStream(png));
        } catch (Exception e) {
            LiveGameHdClient.LOG.warn("Resim okunamadı ({}): {}", key, e.toString());
            return;
        }
        int w = img.method_4307();
        int h = img.method_4323();
        // For a 64×64 image the centre is 31.5, the radius 32 and ringWidth max(2, 1.92) = 2, so
        // pixels farther than 30 from the centre take the frame colour; on a non-square image the
        // circle sits in the top-left square and the rest turns transparent.
        double centre = (Math.min(w, h) - 1) / 2.0;
        double radius = Math.min(w, h) / 2.0;
        double ringWidth = Math.max(2.0, radius * 0.06); // çerçeve görünsün diye biraz kalın
        // The ARGB frame colour is put into the image's ABGR layout by swapping the red and blue
        // bytes and forcing full alpha; with ring below 0 no pixel is recoloured.
        int ringAbgr = ring < 0 ? 0
                : 0xFF000000 | ((ring & 0xFF) << 16) | (ring & 0xFF00) | ((ring >> 16) & 0xFF);

        // Tek geçiş: çerçeveyi boya ve daireyi kes.
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                double dist = Math.hypot(x - centre, y - centre);
                int abgr = img.method_4315(x, y);
                if (ring >= 0 && dist > radius - ringWidth) {
                    abgr = ringAbgr;
                }
                // Kenarı yumuşat: daire sınırındaki pikseller kısmen saydam olur.
                double cover = Math.max(0.0, Math.min(1.0, radius - dist + 0.5));
                // method_4315 ABGR döndürüyor; aynı formatta geri yaz.
                int a = (int) Math.round(((abgr >>> 24) & 0xFF) * cover);
                img.method_4305(x, y, (abgr & 0x00FFFFFF) | (a << 24));
            }
        }

        // A texture already stored under this key is released first, so a resent image replaces it
        // instead of adding another.
        class_2960 old = TEXTURES.remove(key);
        if (old != null) client.method_1531().method_4615(old);
        class_1043 tex = new class_1043(img);
        // The key is lower-cased and every character outside a-z, 0-9, underscore, dot and hyphen
        // becomes an underscore before it goes into the registered texture name.
        String safe = key.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9_.-]", "_");
        class_2960 id = client.method_1531().method_4617("livegame_hd_" + safe, tex);
        TEXTURES.put(key, id);
    }

    /** Bir resmin parçalı gelmekte olan kopyası. */
    private static final class Partial {
        final byte[] data;
        final int ring;
        /**
         * Bytes copied so far; apply compares this with data.length to decide when the image is
         * complete.
         */
        int received;
        Partial(int total, int ring) { this.data = new byte[total]; this.ring = ring; }
    }
}
