package dev.livegame.hd;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.UncheckedIOException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import javax.imageio.ImageIO;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1309;
import net.minecraft.class_1531;
import net.minecraft.class_243;
import net.minecraft.class_2540;
import net.minecraft.class_286;
import net.minecraft.class_310;
import net.minecraft.class_634;
import net.minecraft.class_638;
import net.minecraft.class_746;

/** The game and the server around the mod in the tests; the mod is loaded once, as Fabric loads it. */
final class Game {
    static final class_310 client = class_310.method_1551();
    /** What the mod logged (slf4j-simple writes to System.err). */
    static final ByteArrayOutputStream log = new ByteArrayOutputStream();
    static final int STAND = 2, PIG = 3;
    static class_634 server;

    static {
        System.setErr(new PrintStream(log, true, StandardCharsets.UTF_8));
        FabricLoader.getInstance().getEntrypoints("client", ClientModInitializer.class)
                .forEach(ClientModInitializer::onInitializeClient);
    }

    private Game() {}

    /** Leaves any world, clears the mod with a CLEAR packet and forgets what was drawn and logged. */
    static void reset() {
        client.disconnect();
        packet(HdPacket.CLEAR);
        client.frame(0);
        client.field_1755 = null;
        class_286.drawn.clear();
        client.method_22940().method_23000().drawn.clear();
        log.reset();
    }

    /** Joins a world with a player, an armor stand and a pig, on a server that accepts livegame:hd. */
    static void join() {
        class_638 world = new class_638();
        world.entities.put(STAND, new class_1531(STAND, new class_243(2, 64, 3)));
        world.entities.put(PIG, new class_1309(PIG, new class_243(-1, 64, 5), 0.9f));
        server = new class_634();
        server.serverChannels.add(LiveGameHdClient.CHANNEL);
        client.join(world, new class_746(1, new class_243(0.5, 64, 0.5)), server);
    }

    /** The server sends a packet: the type byte, then ints, floats, strings (length first) and raw bytes. */
    static void packet(int type, Object... fields) {
        ByteBuf buf = Unpooled.buffer().writeByte(type);
        for (Object field : fields) {
            if (field instanceof Integer i) buf.writeInt(i);
            else if (field instanceof Float f) buf.writeFloat(f);
            else if (field instanceof byte[] raw) buf.writeBytes(raw);
            else {
                byte[] utf8 = ((String) field).getBytes(StandardCharsets.UTF_8);
                buf.writeInt(utf8.length).writeBytes(utf8);
            }
        }
        ClientPlayNetworking.receive(client, LiveGameHdClient.CHANNEL, new class_2540(buf));
    }

    /** IMAGE with a PNG; ring -1 for none. */
    static void image(String key, int ring, byte[] png) {
        packet(HdPacket.IMAGE, key, ring, png.length, png);
    }

    /** A square PNG of one ARGB colour. */
    static byte[] png(int size, int argb) {
        BufferedImage picture = new BufferedImage(size, size, BufferedImage.TYPE_INT_ARGB);
        for (int y = 0; y < size; y++) for (int x = 0; x < size; x++) picture.setRGB(x, y, argb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(picture, "png", out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }

    static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Calls a mixin's injected handler as the injection would: the handler is its one livegameHd$ method. */
    static void inject(Object mixin, Object... args) {
        Method handler = Arrays.stream(mixin.getClass().getSuperclass().getDeclaredMethods())
                .filter(m -> m.getName().startsWith("livegameHd$")).findFirst().orElseThrow();
        handler.setAccessible(true);
        try {
            handler.invoke(mixin, args);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    static String log() {
        return log.toString(StandardCharsets.UTF_8);
    }
}
