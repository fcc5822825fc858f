/*
 * Draws a textured square above each entity whose id is a key of HdState.ATTACHED, using the
 * texture that HdState.TEXTURES holds for the attachment's key. Each square is sized by the
 * attachment, grown by HdState.scale for that entity, turned by the camera orientation and drawn
 * with the attachment's alpha. All squares go into one immediate buffer that is drawn once after
 * the loop. Entries whose entity or texture is not found are skipped for this frame but stay in
 * the map.
 */
package dev.livegame.hd;

import java.util.Map;

import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderContext;
import net.minecraft.class_1297;
import net.minecraft.class_1921;
import net.minecraft.class_243;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_4184;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.minecraft.class_4608;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

/**
 * Draws the icons attached to entities in the world.
 *
 * Each icon is a camera-facing textured quad above its entity, scaled by the
 * attachment's size and drawn through Minecraft's immediate buffer.
 */
final class WorldIcons {
    private WorldIcons() {}

    static void render(WorldRenderContext ctx) {
        // field_1687 is dereferenced inside the loop, so the null check must come before it.
        if (HdState.ATTACHED.isEmpty()) return;
        class_310 client = class_310.method_1551();
        if (client.field_1687 == null) return;

        class_4587 matrices = ctx.matrixStack();
        class_4184 camera = ctx.camera();
        class_243 camPos = camera.method_19326();
        float tickDelta = ctx.tickDelta();
        class_4597.class_4598 immediate =
                client.method_22940().method_23000();

        for (Map.Entry<Integer, HdState.Attachment> entry : HdState.ATTACHED.entrySet()) {
            class_1297 entity = client.field_1687.method_8469(entry.getKey());
            HdState.Attachment att = entry.getValue();
            class_2960 tex = HdState.TEXTURES.get(att.key());
            if (entity == null || tex == null) continue;

            // Centre sits above the entity's head by the offset plus half the icon size, all grown
            // by the entity's SCALE (HdState.scale), so the icon stays above the scaled head.
            float scale = HdState.scale(entity.method_5628());
            // With height 1.8, offset 0.5, size 1 and scale 1, the centre is 1.8 + 0.5 + 0.5 = 2.8
            // above the entity position. Adding half the size lifts the square's bottom edge to
            // the offset.
            class_243 pos = entity.method_30950(tickDelta)
                    .method_1031(0, (entity.method_17682() + att.offset() + att.size() / 2.0) * scale, 0);

            matrices.method_22903();
            // Subtracting camPos makes the translation relative to the camera position rather than
            // absolute.
            matrices.method_22904(pos.field_1352 - camPos.field_1352, pos.field_1351 - camPos.field_1351,
                    pos.field_1350 - camPos.field_1350);
            matrices.method_22907(camera.method_23767()); // face the screen
            // The square spans -1 to 1 in local units, so halving the size gives a side of size
            // times scale; size 1 and scale 2 give s = 1 and a side of 2.
            float s = att.size() / 2f * scale;
            matrices.method_22905(s, s, s);

            Matrix4f matrix = matrices.method_23760().method_23761();
            Matrix3f normal = matrices.method_23760().method_23762();
            // An alpha of 0.5 rounds to 128; values below 0 or above 1 clamp to 0 or 255.
            int alpha = Math.max(0, Math.min(255, Math.round(att.alpha() * 255f)));
            class_4588 consumer = immediate.getBuffer(class_1921.method_23580(tex));
            // Corners run in a fixed order: u goes from 1 at x = -1 to 0 at x = 1, and v goes from
            // 1 at y = -1 to 0 at y = 1.
            vertex(consumer, matrix, normal, -1, -1, 1, 1, alpha);
            vertex(consumer, matrix, normal, -1, 1, 1, 0, alpha);
            vertex(consumer, matrix, normal, 1, 1, 0, 0, alpha);
            vertex(consumer, matrix, normal, 1, -1, 0, 1, alpha);
            matrices.method_22909();
        }
        // One draw call after the loop submits every square queued for this frame.
        immediate.method_22993();
    }

    /**
     * Each vertex is white, so the texture colour is unchanged, and carries the shared alpha, a
     * fixed light value and the normal (0, 0, 1) through the normal matrix.
     */
    private static void vertex(class_4588 consumer, Matrix4f matrix, Matrix3f normal,
                               float x, float y, float u, float v, int alpha) {
        consumer.method_22918(matrix, x, y, 0)
                .method_1336(255, 255, 255, alpha)
                .method_22913(u, v)
                .method_22922(class_4608.field_21444)
                .method_22916(0xF000F0)
                .method_23763(normal, 0, 0, 1)
                .method_1344();
    }
}
