// Stand-in for Minecraft's Entity (class_1297): an id, a position and a height.
package net.minecraft;

public class class_1297 implements class_5568 {
    private final int id;
    public class_243 pos;
    private final float height;

    public class_1297(int id, class_243 pos, float height) {
        this.id = id;
        this.pos = pos;
        this.height = height;
    }

    @Override
    public int method_5628() { return id; }

    public float method_17682() { return height; }

    /** getLerpedPos: the stand-in does not move between ticks. */
    public class_243 method_30950(float tickDelta) { return pos; }

    public int method_31477() { return (int) Math.floor(pos.field_1352); }

    public int method_31479() { return (int) Math.floor(pos.field_1350); }
}
