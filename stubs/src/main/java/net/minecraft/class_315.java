// Stand-in for Minecraft's GameOptions (class_315).
package net.minecraft;

public class class_315 {
    public boolean field_1842;
    private final class_7172<Double> fovEffectScale = new class_7172<>(1.0);

    /** getFovEffectScale */
    public class_7172<Double> method_42454() { return fovEffectScale; }
}
