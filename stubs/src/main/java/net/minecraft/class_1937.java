// Stand-in for Minecraft's World (class_1937): its entities by id.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

public class class_1937 {
    public final Map<Integer, class_1297> entities = new HashMap<>();

    /** getEntityById */
    public class_1297 method_8469(int id) { return entities.get(id); }
}
