/*
 * Draws HdState.line as one scaled text line over a dark box, centred horizontally at 30% of the
 * screen height. Its alpha depends on the wall-clock time since shownAt: it rises through fadeIn,
 * holds for stay, then falls through fadeOut. Once that total has passed, the shared HdState.line
 * is set back to null, so each line shows only once.
 */
package dev.livegame.hd;

import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;

/**
 * The big top-centre notification line that pops up, holds, and fades.
 */
final class TextHud {
    private TextHud() {}

    static void render(class_332 ctx, float tickDelta) {
        HdState.Line line = HdState.line;
        if (line == null) return;
        class_310 client = class_310.method_1551();
        if (client.field_1690.field_1842) return;

        long age = System.currentTimeMillis() - line.shownAt;
        // The cast makes the sum long arithmetic, so a large fadeIn plus stay plus fadeOut cannot
        // wrap.
        long end = (long) line.fadeIn + line.stay + line.fadeOut;
        if (age >= end) {
            HdState.line = null;
            return;
        }

        float alpha;
        if (age < line.fadeIn) {
            // For example, fadeIn 500 and age 250 give alpha 0.5. A fadeIn of zero or less means
            // full opacity at once and avoids dividing by zero.
            alpha = line.fadeIn <= 0 ? 1f : (float) age / line.fadeIn;
        } else if (age < (long) line.fadeIn + line.stay) {
            alpha = 1f;
        } else {
            alpha = line.fadeOut <= 0
                    ? 0f
                    : 1f - (float) (age - line.fadeIn - line.stay) / line.fadeOut;
        }
        alpha = Math.max(0f, Math.min(1f, alpha));
        // Near-invisible frames are skipped entirely.
        if (alpha <= 0.02f) return;

        class_327 textRenderer = client.field_1772;
        int screenW = ctx.method_51421();
        int screenH = ctx.method_51443();
        float scale = line.scale;
        int textWidth = textRenderer.method_27525(line.text);

        ctx.method_51448().method_22903();
        ctx.method_51448().method_46416(screenW / 2f, screenH * 0.3f, 0f);
        ctx.method_51448().method_22905(scale, scale, 1f);

        // Alpha 0.5 gives 127, shifted into the top byte as 0x7F000000. The floor of 4 keeps the
        // byte above zero.
        int textAlpha = Math.max(4, (int) (alpha * 255)) << 24;
        // The box uses 40% of the text's opacity, so at alpha 1 its byte is 102.
        int bgAlpha = (int) (alpha * 0.4f * 255) << 24;
        int pad = 4;
        // 9 is the font line height
        ctx.method_25294(-textWidth / 2 - pad, -pad,
                textWidth / 2 + pad + 1, 9 + pad - 1, bgAlpha | 0x0A0A14);
        ctx.method_27535(textRenderer, line.text, -textWidth / 2, 0, 0xFFFFFF | textAlpha);

        ctx.method_51448().method_22909();
    }
}
