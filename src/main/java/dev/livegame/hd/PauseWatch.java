package dev.livegame.hd;

import io.netty.buffer.Unpooled;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_2540;
import net.minecraft.class_310;
import net.minecraft.class_433;

/**
 * Sunucuya duraklatma menüsünün açılıp kapandığını bildirir.
 */
final class PauseWatch {

    private static boolean paused;

    private PauseWatch() {}

    static void register() {
        ClientTickEvents.END_CLIENT_TICK
                .register(PauseWatch::tick);
    }

    private static void tick(class_310 client) {
        if (client.field_1724 == null || client.method_1562() == null) {
            // Resetting here means a new world or server always starts unpaused.
            paused = false; // menüde/connect ekranında durum kalmasın
            return;
        }
        // Yalnız öğeleri olan duraklatma ekranı sayılır; öğesiz olan sayılmaz.
        boolean escMenu = client.field_1755 instanceof class_433 gm
                && gm.method_25396().size() > 1;
        if (!paused && escMenu) {
            paused = true;
            send(true);
        } else if (paused && client.field_1755 == null) {
            paused = false;
            send(false);
        }
    }

    private static void send(boolean open) {
        try {
            // Sunucu kanalı kabul etmiyorsa hiçbir şey yollama.
            if (!ClientPlayNetworking.canSend(LiveGameHdClient.CHANNEL)) return;
            class_2540 buf = new class_2540(Unpooled.buffer(2));
            // The server reads byte 1 as the message kind and the next byte as the open flag.
            buf.writeByte(1);            // duraklatma durumu
            buf.writeByte(open ? 1 : 0);
            ClientPlayNetworking.send(LiveGameHdClient.CHANNEL, buf);
        } catch (Exception e) {
            // İsteğe bağlı kanal; yoksa sessiz geç.
            LiveGameHdClient.LOG.debug("Duraklatma bildirilemedi: {}", e.toString());
        }
    }
}
