/*
 * Client entry point that wires the mod into Fabric. A receiver on the livegame:hd channel parses
 * each payload and queues HdState.apply with client.execute, and a disconnect hook queues
 * HdState.clear the same way. The world, HUD and tick callbacks for icons, warp, banner, text,
 * pause reporting and frame timing are then registered.
 */
package dev.livegame.hd;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderEvents;
import net.minecraft.class_2960;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * İstemci tarafı: sunucudan gelen HD paketlerini uygular, HUD ve dünya
 * çizimlerini kaydeder.
 */
public final class LiveGameHdClient implements ClientModInitializer {

    public static final class_2960 CHANNEL = new class_2960("livegame", "hd");
    public static final Logger LOG = LoggerFactory.getLogger("LiveGame HD");

    @Override
    public void onInitializeClient() {
        ClientPlayNetworking.registerGlobalReceiver(CHANNEL,
                (client, handler, buf, responseSender) -> {
                    final HdPacket packet;
                    try {
                        // The payload is parsed inside the receiver, and only the finished record
                        // is handed to client.execute; a bad payload is logged and dropped without
                        // touching any state.
                        packet = HdPacket.read(buf);
                    } catch (Exception e) {
                        LOG.warn("LiveGame HD paketi okunamadı: {}", e.toString());
                        return;
                    }
                    client.execute(() -> HdState.apply(client, packet));
                });

        ClientPlayConnectionEvents.DISCONNECT.register((handler, client) ->
                client.execute(() -> HdState.clear(client)));

        WorldRenderEvents.AFTER_ENTITIES.register(WorldIcons::render);
        HudRenderCallback.EVENT.register(WarpFx::render);
        // HUD callbacks run in registration order, so the banner draws over the warp effect and
        // the text line draws over the banner.
        HudRenderCallback.EVENT.register(BannerHud::render); // üstte, resimli
        HudRenderCallback.EVENT.register(TextHud::render);
        PauseWatch.register();
        // Frame timing hooks the end of world rendering, so each rendered world frame gives one
        // sample.
        WorldRenderEvents.END.register(FrameMonitor::onFrame);
        FrameMonitor.register();
        LOG.info("LiveGame HD yüklendi (kanal livegame:hd)");
    }
}
