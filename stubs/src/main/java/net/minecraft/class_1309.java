// Stand-in for Minecraft's LivingEntity (class_1309).
package net.minecraft;

public class class_1309 extends class_1297 {
    public class_1309(int id, class_243 pos, float height) { super(id, pos, height); }
}
