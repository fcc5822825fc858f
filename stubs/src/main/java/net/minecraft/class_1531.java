// Stand-in for Minecraft's ArmorStandEntity (class_1531).
package net.minecraft;

public class class_1531 extends class_1309 {
    public class_1531(int id, class_243 pos) { super(id, pos, 1.975f); }
}
