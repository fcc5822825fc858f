/*
 * Draws the current HdState banner as a centred panel with a round picture and two text lines,
 * once per HUD render. render turns the banner's shown, until and hide times into a fade factor
 * and drops a banner that has fully faded out. It then scales the context and passes the layout
 * values to draw. The scaling is undone in a finally block, so a failing draw cannot leave it
 * applied to later HUD drawing.
 */
package dev.livegame.hd;

import com.mojang.blaze3d.systems.RenderSystem;

import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;

/** Ekran başlığı: üstte, resimli duyuru. */
final class BannerHud {

    private static final long FADE_MS = 250;

    private BannerHud() {}

    static void render(class_332 ctx, float tickDelta) {
        HdState.Banner banner = HdState.banner;
        if (banner == null) return;
        class_310 client = class_310.method_1551();
        if (client.field_1690.field_1842) return; // F1

        long now = System.currentTimeMillis();
        float fade;
        if (banner.hiding) {
            // Each branch ramps over FADE_MS; 100 ms after shownAt the fade is 0.4, and 100 ms
            // after hideAt or until it is 0.6.
            fade = 1f - (now - banner.hideAt) / (float) FADE_MS;
        } else if (now > banner.until) {
            fade = 1f - (now - banner.until) / (float) FADE_MS;
        } else {
            fade = Math.min(1f, (now - banner.shownAt) / (float) FADE_MS);
        }
        // A fully faded banner is dropped here, so a hidden banner stops being drawn without any
        // further packet. One not yet faded in (shown this very millisecond) is only not drawn.
        if (fade <= 0f) {
            if (banner.hiding || now > banner.until) HdState.banner = null;
            return;
        }

        float alpha = Math.max(0f, Math.min(1f, fade * banner.alpha));
        class_327 tr = client.field_1772;
        // Ölçek 0 veya negatifse 1.0'a düş.
        float sc = banner.scale <= 0f ? 1f : banner.scale;
        // Width and top are divided by the scale because drawing happens in scaled space; with
        // scale 2 on a screen 854 wide the banner is centred in 427 units, and a top of 24 becomes
        // 12, which the scale maps back to 24 pixels.
        int screenW = (int) (ctx.method_51421() / sc);
        int photo = 36;
        int pad = 5;
        int textW = Math.max(tr.method_27525(banner.title), tr.method_27525(banner.subtitle));
        // One pad goes left of the picture, one between picture and text, and one after the text;
        // height is the picture plus a pad above and below.
        int w = photo + pad * 3 + textW;
        int h = photo + pad * 2;
        int x = (screenW - w) / 2;
        int y = (int) (banner.top / sc);

        ctx.method_51448().method_22903();
        ctx.method_51448().method_22905(sc, sc, 1f);
        try {
            draw(ctx, banner, tr, alpha, photo, pad, w, h, x, y);
        } finally {
            ctx.method_51448().method_22909();
        }
    }

    private static void draw(class_332 ctx, HdState.Banner banner, class_327 tr, float alpha,
            int photo, int pad, int w, int h, int x, int y) {
        // Only the alpha byte follows the fade: at full alpha it is 0.55 × 255 = 140.
        int bg = ((int) (alpha * 0.55f * 255) << 24) | 0x0A0A14;
        ctx.method_25294(x, y, x + w, y + h, bg);

        class_2960 tex = HdState.TEXTURES.get(banner.key);
        if (tex != null) {
            RenderSystem.enableBlend();
            RenderSystem.defaultBlendFunc();
            ctx.method_51422(1f, 1f, 1f, alpha);
            ctx.method_25290(tex, x + pad, y + pad, 0, 0, photo, photo, photo, photo);
            // The tint is reset to opaque white so that later HUD drawing is not faded by this
            // banner's alpha.
            ctx.method_51422(1f, 1f, 1f, 1f);
            RenderSystem.disableBlend();
        }

        // The alpha byte never drops below 4, so at alpha 0.01 it is 4 rather than 2.
        int a = Math.max(4, (int) (alpha * 255)) << 24;
        int tx = x + pad * 2 + photo;
        ctx.method_27535(tr, banner.title, tx, y + pad + 6, 0xFFFFFF | a);
        ctx.method_27535(tr, banner.subtitle, tx, y + pad + 20, 0xFFFFFF | a);
    }
}
