/*
 * Runs the mod end to end from a main method. It runs the client entrypoints, joins a world
 * holding an armor stand and a cow on a server that accepts the mod's channel, and fires one
 * chunk-load event. It then delivers a scripted series of packets. After each group of packets,
 * step runs frames for a fixed span of wall-clock time and prints what changed: textures
 * registered or destroyed, HUD draws, world icons, warp draws and messages sent back to the
 * server. The textures snapshot and the sent counter carry over from step to step, so each step
 * prints only its own differences. Packets are built by small Consumer<ByteBuf> builders: a type
 * byte, then the fields, with strings written as length-prefixed UTF-8.
 */
package example;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.function.Consumer;

import javax.imageio.ImageIO;

import dev.livegame.hd.HdState;
import dev.livegame.hd.LiveGameHdClient;
import dev.livegame.hd.WarpFx;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientChunkEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1043;
import net.minecraft.class_1309;
import net.minecraft.class_1531;
import net.minecraft.class_243;
import net.minecraft.class_2540;
import net.minecraft.class_2818;
import net.minecraft.class_286;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_433;
import net.minecraft.class_4597;
import net.minecraft.class_634;
import net.minecraft.class_638;
import net.minecraft.class_746;

/**
 * The start example: loads the mod as Fabric Loader does, joins a world on the stand-in game (stubs/),
 * plays a server that sends each packet on livegame:hd, runs frames in real time and prints what the
 * mod asked of the game. The mod's own log lines come through slf4j-simple.
 */
public final class Start {
    /**
     * The game singleton; frames, the texture manager and the screen field are all reached through
     * it.
     */
    private static final class_310 client = class_310.method_1551();
    /**
     * Entity ids, used both as keys in the world's entity map and as the entity field of ATTACH,
     * POSE, SCALE and DETACH packets.
     */
    private static final int STAND = 2, COW = 3;
    /**
     * Buffer for world icons; step clears its drawn list before every frame, so after the frame
     * loop it holds only the last frame's icons.
     */
    private static final class_4597.class_4598 icons = client.method_22940().method_23000();
    /**
     * Textures seen at the end of the previous step; step compares it with the texture manager's
     * live map to print only additions and removals.
     */
    private static final Map<class_2960, class_1043> textures = new HashMap<>();
    /**
     * Kept so step can read what the client sent back to the server.
     */
    private static class_634 server;
    /**
     * How many of server.sent have already been printed.
     */
    private static int sent;

    public static void main(String[] args) throws Exception {
        // Entrypoints run before the join and the packets, so whatever the mod registers is in
        // place when they arrive.
        FabricLoader.getInstance().getEntrypoints("client", ClientModInitializer.class)
                .forEach(ClientModInitializer::onInitializeClient);
        class_638 world = new class_638();
        world.entities.put(STAND, new class_1531(STAND, new class_243(2, 64, 3)));
        world.entities.put(COW, new class_1309(COW, new class_243(-1, 64, 5), 1.4f));
        server = new class_634();
        // Without this channel in the server's list, the client sends nothing back; SessionTest
        // checks that after the list is cleared.
        server.serverChannels.add(LiveGameHdClient.CHANNEL);
        client.join(world, new class_746(1, new class_243(0.5, 64, 0.5)), server);
        // One chunk-load event, counted by the mod's hitch log.
        ClientChunkEvents.CHUNK_LOAD.invoker().onChunkLoad(world, new class_2818());

        byte[] png = portrait();
        step("IMAGE 'star', a 64x64 PNG with a gold ring", 50, image("star", 0xFFD700, png));
        // Chunk boundaries for IMAGE_PART. For a 900-byte PNG, third is 300, and the parts go out
        // at offsets 0, 600 and then 300, each declaring the full length 900 as the total.
        int third = png.length / 3;
        step("IMAGE_PART: the same picture as 'parts' in three chunks, the last before the middle, no ring", 50,
                part(0, Arrays.copyOf(png, third), png.length),
                part(2 * third, Arrays.copyOfRange(png, 2 * third, png.length), png.length),
                part(third, Arrays.copyOfRange(png, third, 2 * third), png.length));
        step("ATTACH 'star' to the armor stand and 'parts' to the cow", 50,
                attach(STAND, "star", 1f, 0.3f, 0.9f), attach(COW, "parts", 0.8f, 0.2f, 1f));
        // BANNER is type 4: a key, a JSON text component, a JSON string, then an int, two floats
        // and an int, which the label reads as scale 1.5 and top 20.
        step("BANNER 'star' at top 20, scale 1.5", 300, b -> {
            b.writeByte(4);
            str(b, "star");
            str(b, "{\"text\":\"LiveGame\"}");
            str(b, "\"Hoş geldin!\"");
            b.writeInt(3000).writeFloat(1f).writeFloat(1.5f).writeInt(20);
        });
        // TEXT is type 10: the string, three millisecond spans (in, held, out) and a float scale.
        step("TEXT 'Gol!' at scale 2, 200 ms in, 1000 ms held, 200 ms out", 300, b -> {
            b.writeByte(10);
            str(b, "Gol!");
            b.writeInt(200).writeInt(1000).writeInt(200).writeFloat(2f);
        });
        // POSE is type 7: an entity id and a pose number, 1 here.
        step("POSE the armor stand flat", 50, b -> b.writeByte(7).writeInt(STAND).writeInt(1));
        // The renderer mixins are not run here, so the value they would use is read straight from
        // HdState.
        System.out.println("  ArmorStandRendererMixin would read HdState.flat(" + STAND + ") = " + HdState.flat(STAND));
        step("SCALE the cow 2x", 50, b -> b.writeByte(11).writeInt(COW).writeFloat(2f));
        System.out.println("  LivingEntityRendererMixin would read HdState.scale(" + COW + ") = " + HdState.scale(COW));
        // Index 0 is left empty so each phase number picks its own name.
        String[] phases = {"", "CHARGE", "DASH", "ARRIVE"};
        for (int phase = 1; phase <= 3; phase++) {
            // An effectively final copy of the loop variable for the lambda below.
            int warp = phase;
            // WARP is type 8: the phase, two ints and a float power.
            step("WARP " + phases[phase] + ", power 3", 300, b -> b.writeByte(8).writeInt(warp).writeInt(1).writeInt(600).writeFloat(3f));
            System.out.printf(Locale.ROOT, "  GameRendererFovMixin would read WarpFx.fovScale() = %.3f%n", WarpFx.fovScale());
        }
        // Setting the current screen to a pause screen makes the next frame send an open message
        // to the server; clearing it makes the next frame send a close message. The step after
        // each change prints what was sent.
        client.field_1755 = new class_433(true);
        step("the player opens the pause menu", 50);
        client.field_1755 = null;
        step("the player closes it", 50);
        step("BANNER_HIDE", 300, b -> b.writeByte(5));
        step("DETACH the armor stand", 50, b -> b.writeByte(3).writeInt(STAND));
        // An unknown type is dropped with a logged warning and leaves the state unchanged.
        step("a malformed packet: type 42", 50, b -> b.writeByte(42));
        step("CLEAR", 50, b -> b.writeByte(6));
        // Sent after CLEAR, so 'star' is registered again from scratch.
        step("IMAGE 'star' again", 50, image("star", -1, png));
        client.disconnect();
        // server keeps its old value after the disconnect, so this step can still print anything
        // sent before it.
        step("the player disconnects", 50);
    }

    /** The server sends these packets; frames run for ms of real time; then what changed is printed. */
    @SafeVarargs
    private static void step(String what, long ms, Consumer<ByteBuf>... packets) throws InterruptedException {
        // Every packet in the group is delivered before any frame runs.
        System.out.println("== " + what);
        for (Consumer<ByteBuf> packet : packets) {
            // A fresh buffer for each packet, so each one is read on its own.
            ByteBuf buf = Unpooled.buffer();
            packet.accept(buf);
            // Hands the bytes to the networking layer as a packet arriving from the server on the
            // mod's channel.
            ClientPlayNetworking.receive(client, LiveGameHdClient.CHANNEL, new class_2540(buf));
        }
        class_332 hud;
        // A do-while, so at least one frame runs even when ms is 0.
        long end = System.currentTimeMillis() + ms;
        do {
            // Both draw lists are cleared before each frame, so after the loop they hold only the
            // last frame's draws.
            class_286.drawn.clear();
            icons.drawn.clear();
            hud = client.frame(0.5f);
            // About 60 frames a second: 300 ms gives around 18 frames.
            Thread.sleep(16);
        } while (System.currentTimeMillis() < end);

        Map<class_2960, class_1043> now = client.method_1531().textures;
        now.forEach((id, texture) -> {
            // put returns null only for an id not already in the snapshot, which marks it as newly
            // registered; the same call also stores it in the snapshot.
            if (textures.put(id, texture) == null) {
                System.out.println("  texture registered " + id + " " + texture.image().method_4307() + "x" + texture.image().method_4323());
            }
        });
        // Ids still in the snapshot but gone from the live map were destroyed during this step;
        // retainAll then drops them so each is reported only once.
        textures.keySet().stream().filter(id -> !now.containsKey(id)).forEach(id -> System.out.println("  texture destroyed " + id));
        textures.keySet().retainAll(now.keySet());
        for (class_332.Drawn d : hud.drawn) {
            // Colour is printed as eight hex digits, alpha in the top byte.
            System.out.printf(Locale.ROOT, "  hud %s at (%.0f,%.0f)-(%.0f,%.0f) colour %08X%n", d.what(), d.x1(), d.y1(), d.x2(), d.y2(), d.color());
        }
        icons.drawn.forEach(icon -> {
            // Vertices 0 and 2 are opposite corners of the quad; elements 0 to 2 are the position
            // and element 6 is the alpha.
            float[] a = icon.getValue().vertices().get(0), c = icon.getValue().vertices().get(2);
            System.out.printf(Locale.ROOT, "  world icon %s: %d vertices from (%.2f,%.2f,%.2f) to (%.2f,%.2f,%.2f), alpha %.2f%n",
                    icon.getKey().texture(), icon.getValue().vertices().size(), a[0], a[1], a[2], c[0], c[1], c[2], a[6]);
        });
        class_286.drawn.forEach(d -> System.out.println("  warp drew " + d.vertices().size() + " vertices in one call"));
        if (server != null) {
            // Skips the messages printed by earlier steps, then records the new count.
            server.sent.stream().skip(sent).forEach(bytes -> System.out.println("  sent to the server: " + bytes));
            sent = server.sent.size();
        }
    }

    private static Consumer<ByteBuf> image(String key, int ring, byte[] png) {
        return b -> {
            // IMAGE is type 1: the key, the ring colour (-1 for none), the PNG length and the PNG
            // bytes.
            b.writeByte(1);
            str(b, key);
            b.writeInt(ring).writeInt(png.length).writeBytes(png);
        };
    }

    private static Consumer<ByteBuf> part(int at, byte[] chunk, int total) {
        return b -> {
            // IMAGE_PART is type 9: the key (always 'parts'), ring -1, the total length, this
            // chunk's offset, the chunk length and the chunk bytes.
            b.writeByte(9);
            str(b, "parts");
            b.writeInt(-1).writeInt(total).writeInt(at).writeInt(chunk.length).writeBytes(chunk);
        };
    }

    private static Consumer<ByteBuf> attach(int entity, String key, float size, float offset, float alpha) {
        return b -> {
            // ATTACH is type 2: the entity id, the texture key, then size, offset and alpha.
            b.writeByte(2).writeInt(entity);
            str(b, key);
            b.writeFloat(size).writeFloat(offset).writeFloat(alpha);
        };
    }

    /** A string: its UTF-8 length as a 4-byte int, then the bytes. */
    private static void str(ByteBuf b, String s) {
        // The prefix counts bytes, not characters: "\"Hoş geldin!\"" has 13 characters but 14
        // bytes, because ş takes two bytes in UTF-8.
        byte[] utf8 = s.getBytes(StandardCharsets.UTF_8);
        b.writeInt(utf8.length).writeBytes(utf8);
    }

    /** A 64x64 picture: a blue sky with a yellow star-like disc. */
    private static byte[] portrait() throws Exception {
        // ARGB is used so the encoded PNG carries an alpha channel.
        BufferedImage picture = new BufferedImage(64, 64, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = picture.createGraphics();
        g.setColor(new Color(0x3A6EA5));
        g.fillRect(0, 0, 64, 64);
        g.setColor(Color.YELLOW);
        // The disc is centred at (32, 32) with radius 16.
        g.fillOval(16, 16, 32, 32);
        // The graphics context is disposed before the image is encoded.
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(picture, "png", out);
        return out.toByteArray();
    }
}
