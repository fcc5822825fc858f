// Stand-in for Minecraft's TextureManager (class_1060): keeps the registered textures by identifier.
package net.minecraft;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class class_1060 {
    /** The textures registered and not yet destroyed. */
    public final Map<class_2960, class_1043> textures = new LinkedHashMap<>();
    private final Map<String, Integer> counters = new HashMap<>();

    /** registerDynamicTexture: a new identifier dynamic/prefix_n for each call. */
    public class_2960 method_4617(String prefix, class_1043 texture) {
        class_2960 id = new class_2960("minecraft", "dynamic/" + prefix + "_" + counters.merge(prefix, 1, Integer::sum));
        textures.put(id, texture);
        return id;
    }

    /** destroyTexture */
    public void method_4615(class_2960 id) {
        textures.remove(id);
    }
}
