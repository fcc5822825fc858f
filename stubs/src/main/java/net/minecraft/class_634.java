// Stand-in for Minecraft's ClientPlayNetworkHandler (class_634), the connection to a server: the
// channels the server accepts, and what the client sent it, as "channel [bytes]".
package net.minecraft;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class class_634 {
    public final Set<class_2960> serverChannels = new HashSet<>();
    public final List<String> sent = new ArrayList<>();
}
