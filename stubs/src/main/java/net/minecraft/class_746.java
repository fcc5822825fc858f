// Stand-in for Minecraft's ClientPlayerEntity (class_746).
package net.minecraft;

public class class_746 extends class_1309 {
    public class_746(int id, class_243 pos) { super(id, pos, 1.8f); }
}
