// Stand-in for Minecraft's MinecraftClient (class_310), the game itself: it holds the fields the mod
// reads, queues tasks given to execute(), and frame() does the game loop's part for one frame. Nothing
// is rendered.
package net.minecraft;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executor;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderContext;
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderEvents;

public class class_310 implements Executor {
    private static final class_310 INSTANCE = new class_310();

    public class_638 field_1687;
    public final class_315 field_1690 = new class_315();
    public class_746 field_1724;
    public class_437 field_1755;
    public final class_327 field_1772 = new class_327();
    public class_1297 cameraEntity;
    public class_634 networkHandler;
    public boolean paused;
    public final class_4184 camera = new class_4184();
    public int width = 480, height = 270;
    private final class_1060 textureManager = new class_1060();
    private final class_4599 bufferBuilders = new class_4599();
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();

    public static class_310 method_1551() { return INSTANCE; }

    public boolean method_1493() { return paused; }

    public class_1060 method_1531() { return textureManager; }

    public class_1297 method_1560() { return cameraEntity; }

    public class_634 method_1562() { return networkHandler; }

    public class_4599 method_22940() { return bufferBuilders; }

    @Override
    public void execute(Runnable task) { tasks.add(task); }

    /** Joins a world on a server: the player is the camera entity and is one of the world's entities. */
    public void join(class_638 world, class_746 player, class_634 handler) {
        field_1687 = world;
        field_1724 = player;
        cameraEntity = player;
        networkHandler = handler;
        world.entities.put(player.method_5628(), player);
    }

    /** Leaves the world; the mod hears of it through ClientPlayConnectionEvents.DISCONNECT. */
    public void disconnect() {
        if (networkHandler != null) ClientPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(networkHandler, this);
        field_1687 = null;
        field_1724 = null;
        cameraEntity = null;
        networkHandler = null;
    }

    /**
     * One frame: the queued tasks, the end of a client tick, the world (when one is loaded) and the HUD,
     * drawn into a new DrawContext, which is returned.
     */
    public class_332 frame(float tickDelta) {
        for (Runnable task; (task = tasks.poll()) != null; ) task.run();
        ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(this);
        if (field_1687 != null) {
            WorldRenderContext context = new WorldRenderContext.Of(new class_4587(), camera, tickDelta);
            WorldRenderEvents.AFTER_ENTITIES.invoker().afterEntities(context);
            WorldRenderEvents.END.invoker().onEnd(context);
        }
        class_332 hud = new class_332(width, height);
        HudRenderCallback.EVENT.invoker().onHudRender(hud, tickDelta);
        return hud;
    }
}
