// Stand-in for Fabric API's ClientPlayNetworking: receivers by channel; receive() is the host's side,
// handing a server's packet on; canSend and send go through the connection, class_634.
package net.fabricmc.fabric.api.client.networking.v1;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import io.netty.buffer.ByteBufUtil;

import net.fabricmc.fabric.api.networking.v1.PacketSender;
import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_634;

public final class ClientPlayNetworking {
    private static final Map<class_2960, PlayChannelHandler> RECEIVERS = new HashMap<>();

    private ClientPlayNetworking() {}

    @FunctionalInterface
    public interface PlayChannelHandler {
        void receive(class_310 client, class_634 handler, class_2540 buf, PacketSender responseSender);
    }

    public static boolean registerGlobalReceiver(class_2960 channel, PlayChannelHandler handler) {
        return RECEIVERS.putIfAbsent(channel, handler) == null;
    }

    /** The server sent buf on channel: its receiver, if any, gets it. */
    public static void receive(class_310 client, class_2960 channel, class_2540 buf) {
        PlayChannelHandler receiver = RECEIVERS.get(channel);
        if (receiver != null) receiver.receive(client, client.method_1562(), buf, null);
    }

    public static boolean canSend(class_2960 channel) {
        return connection().serverChannels.contains(channel);
    }

    public static void send(class_2960 channel, class_2540 buf) {
        if (!canSend(channel)) throw new IllegalStateException("the server does not accept " + channel);
        connection().sent.add(channel + " " + Arrays.toString(ByteBufUtil.getBytes(buf)));
    }

    private static class_634 connection() {
        class_634 handler = class_310.method_1551().method_1562();
        if (handler == null) throw new IllegalStateException("not connected to a server");
        return handler;
    }
}
