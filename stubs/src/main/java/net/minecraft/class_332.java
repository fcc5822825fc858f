// Stand-in for Minecraft's DrawContext (class_332): nothing is drawn; it keeps what it was asked to draw,
// with its corners on the screen (through its matrices) and its colour as ARGB.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

import org.joml.Vector3f;

public class class_332 {
    /** what: "fill", the texture's identifier or the text's string. */
    public record Drawn(String what, float x1, float y1, float x2, float y2, int color) {}

    public final List<Drawn> drawn = new ArrayList<>();
    private final int width, height;
    private final class_4587 matrices = new class_4587();
    private float shaderAlpha = 1f;

    public class_332(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int method_51421() { return width; }

    public int method_51443() { return height; }

    public class_4587 method_51448() { return matrices; }

    /** setShaderColor: its alpha tints the textures drawn after it. */
    public void method_51422(float red, float green, float blue, float alpha) { shaderAlpha = alpha; }

    /** fill */
    public void method_25294(int x1, int y1, int x2, int y2, int color) { add("fill", x1, y1, x2, y2, color); }

    /** drawTexture */
    public void method_25290(class_2960 texture, int x, int y, float u, float v, int w, int h, int texW, int texH) {
        add(texture.toString(), x, y, x + w, y + h, Math.round(shaderAlpha * 255) << 24 | 0xFFFFFF);
    }

    /** drawTextWithShadow */
    public int method_27535(class_327 renderer, class_2561 text, int x, int y, int color) {
        int right = x + renderer.method_27525(text);
        add(text.getString(), x, y, right, y + 9, color);
        return right;
    }

    private void add(String what, float x1, float y1, float x2, float y2, int color) {
        Vector3f from = matrices.method_23760().method_23761().transformPosition(x1, y1, 0, new Vector3f());
        Vector3f to = matrices.method_23760().method_23761().transformPosition(x2, y2, 0, new Vector3f());
        drawn.add(new Drawn(what, from.x, from.y, to.x, to.y, color));
    }
}
