/*
 * Tests the mod's effects in the world. Covered: the facing icon quad drawn above an attached
 * entity, growth through LivingEntityRendererMixin, the flat pose through ArmorStandRendererMixin,
 * and a refmap check on the @Inject targets of the mixins listed under client in the mixin config.
 * Each test resets, joins and registers a 16-pixel white 'icon'. The mixin handlers are called
 * directly through Game.inject, and the resulting matrices are checked by transforming a point.
 */
package dev.livegame.hd;

import static dev.livegame.hd.Game.PIG;
import static dev.livegame.hd.Game.STAND;
import static dev.livegame.hd.Game.client;
import static dev.livegame.hd.Game.packet;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import dev.livegame.hd.mixin.ArmorStandRendererMixin;
import dev.livegame.hd.mixin.LivingEntityRendererMixin;

import net.minecraft.class_1309;
import net.minecraft.class_1921;
import net.minecraft.class_287;
import net.minecraft.class_4587;

import org.joml.Vector3f;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

class WorldTest {
    /**
     * The live list of the immediate buffer; frame() clears it before each frame.
     */
    private final List<Map.Entry<class_1921, class_287.class_7433>> icons =
            client.method_22940().method_23000().drawn;

    @BeforeEach
    void join() {
        Game.reset();
        Game.join();
        Game.image("icon", -1, Game.png(16, 0xFFFFFFFF));
    }

    /** The icons drawn in one frame, each as {lowest y, highest y, alpha} of its quad. */
    private List<List<Float>> frame() {
        // Cleared first, so only this frame's icons are read.
        icons.clear();
        client.frame(0.5f);
        return icons.stream().map(icon -> {
            List<float[]> quad = icon.getValue().vertices();
            assertEquals(4, quad.size());
            assertEquals(HdState.TEXTURES.get("icon"), icon.getKey().texture());
            // Vertices 0 and 1 differ in height, so their min and max give the quad's bottom and
            // top; element 6 is the alpha.
            return List.of(Math.min(quad.get(0)[1], quad.get(1)[1]), Math.max(quad.get(0)[1], quad.get(1)[1]),
                    quad.get(0)[6]);
        }).toList();
    }

    @Test
    void attachedEntityGetsOneFacingQuadWithItsTextureAndAlphaUntilDetached() {
        packet(HdPacket.ATTACH, PIG, "icon", 1f, 0.5f, 0.5f);
        packet(HdPacket.ATTACH, 99, "icon", 1f, 0.5f, 1f);
        // An unknown entity id and an unknown texture key produce no icon, so only the pig's
        // shows. Its alpha 0.5 reads back as 128/255.
        packet(HdPacket.ATTACH, STAND, "no such texture", 1f, 0.5f, 1f);
        // The pig stands at y 64 and is 0.9 high: the icon's centre is 0.5 + 0.5 above its head.
        assertEquals(List.of(List.of(65.4f, 66.4f, 128 / 255f)), frame());
        packet(HdPacket.DETACH, PIG);
        assertEquals(List.of(), frame());
    }

    /** The scaled model through LivingEntityRendererMixin: where (1, 1, 1) ends up. */
    private static Vector3f scaled(int id) {
        class_4587 matrices = new class_4587();
        // The handler gets the entity, the matrix stack, a tick delta of 0 and a callback info.
        Game.inject(new LivingEntityRendererMixin() {}, client.field_1687.method_8469(id), matrices, 0f,
                new CallbackInfo("scale", false));
        return matrices.method_23760().method_23761().transformPosition(new Vector3f(1, 1, 1));
    }

    @Test
    void scaleGrowsTheEntityFromItsFeetAndItsIconAboveIt() {
        packet(HdPacket.ATTACH, PIG, "icon", 1f, 0.5f, 1f);
        packet(HdPacket.SCALE, PIG, 2f);
        // The pig is 1.8 high at scale 2, so its head is at 65.8. The offset and half the size are
        // both doubled, putting the centre at 65.8 + 1 + 1 = 67.8 and the quad from 66.8 to 68.8.
        assertEquals(List.of(List.of(66.8f, 68.8f, 1f)), frame(), "twice as large above twice the height");
        assertEquals(new Vector3f(2, 2, 2), scaled(PIG));
        // The stand never got SCALE, so its matrix stays the identity.
        assertEquals(new Vector3f(1, 1, 1), scaled(STAND));
        packet(HdPacket.SCALE, PIG, 1f);
        assertEquals(List.of(List.of(65.4f, 66.4f, 1f)), frame());
        assertEquals(new Vector3f(1, 1, 1), scaled(PIG));
    }

    /** The stand through ArmorStandRendererMixin: where its feet end up. */
    private static Vector3f feetOfStand() {
        class_4587 matrices = new class_4587();
        // The three floats after the matrix stack are all passed as 0.
        Game.inject(new ArmorStandRendererMixin() {}, client.field_1687.method_8469(STAND), matrices, 0f, 0f, 0f,
                new CallbackInfo("setupTransforms", false));
        return matrices.method_23760().method_23761().transformPosition(new Vector3f());
    }

    @Test
    void flatPoseLaysTheStandDownAboutHalfItsHeight() {
        packet(HdPacket.POSE, STAND, 1);
        client.frame(0);
        // Half of the stand's method_17682 value.
        float half = ((class_1309) client.field_1687.method_8469(STAND)).method_17682() / 2;
        Vector3f feet = feetOfStand();
        // The feet move half that value up and half along z, with x unchanged, as a body laid down
        // about a point half its height up would.
        assertEquals(0, feet.x, 1e-5);
        assertEquals(half, feet.y, 1e-5);
        assertEquals(half, feet.z, 1e-5);
        packet(HdPacket.POSE, STAND, 0);
        client.frame(0);
        // Pose 0 leaves the matrix as the identity.
        assertEquals(new Vector3f(), feetOfStand());
    }

    private static JsonObject resource(String name) throws Exception {
        // Try-with-resources closes the reader even if the JSON fails to parse.
        try (Reader in = new InputStreamReader(WorldTest.class.getResourceAsStream("/" + name), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(in).getAsJsonObject();
        }
    }

    @Test
    void refmapHoldsEveryTargetOfEveryConfiguredMixin() throws Exception {
        JsonObject config = resource("livegame-hd.mixins.json");
        // The refmap file is the one the mixin config itself names.
        JsonObject refmap = resource(config.get("refmap").getAsString());
        for (JsonElement name : config.getAsJsonArray("client")) {
            Class<?> mixin = Class.forName(config.get("package").getAsString() + "." + name.getAsString());
            for (var handler : mixin.getDeclaredMethods()) {
                Inject inject = handler.getAnnotation(Inject.class);
                if (inject == null) continue;
                for (String target : inject.method()) {
                    for (JsonObject map : List.of(refmap.getAsJsonObject("mappings"),
                            refmap.getAsJsonObject("data").getAsJsonObject("named:intermediary"))) {
                        // Mixins are keyed by their internal name, with slashes in place of dots;
                        // every @Inject target must appear under that key both in the top-level
                        // mappings and in the named:intermediary data.
                        JsonObject own = map.getAsJsonObject(mixin.getName().replace('.', '/'));
                        assertTrue(own != null && own.has(target), mixin + " " + target);
                    }
                }
            }
        }
    }
}
