// Stand-in for Minecraft's BufferBuilder (class_287) and its BuiltBuffer (class_7433): nothing is drawn;
// it keeps each vertex as {x, y, z, red, green, blue, alpha, u, v}, its position already transformed.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Vector3f;

public class class_287 implements class_4588 {
    private final List<float[]> vertices = new ArrayList<>();
    private final float[] vertex = new float[9];
    private class_293.class_5596 mode;

    public record class_7433(class_293.class_5596 mode, List<float[]> vertices) {}

    /** begin */
    public void method_1328(class_293.class_5596 mode, class_293 format) {
        // Beginning again drops any pending vertices, whereas the real BufferBuilder throws if it
        // is already building.
        this.mode = mode;
        vertices.clear();
    }

    /** end */
    public class_7433 method_1326() {
        class_7433 built = new class_7433(mode, List.copyOf(vertices));
        vertices.clear();
        return built;
    }

    @Override
    public class_4588 method_22918(Matrix4f matrix, float x, float y, float z) {
        Vector3f at = matrix.transformPosition(x, y, z, new Vector3f());
        vertex[0] = at.x;
        vertex[1] = at.y;
        vertex[2] = at.z;
        return this;
    }

    @Override
    public class_4588 method_22915(float red, float green, float blue, float alpha) {
        vertex[3] = red;
        vertex[4] = green;
        vertex[5] = blue;
        vertex[6] = alpha;
        return this;
    }

    @Override
    public class_4588 method_1336(int red, int green, int blue, int alpha) {
        return method_22915(red / 255f, green / 255f, blue / 255f, alpha / 255f);
    }

    @Override
    public class_4588 method_22913(float u, float v) {
        vertex[7] = u;
        vertex[8] = v;
        return this;
    }

    /**
     * Overlay, light and normal are ignored here, whereas the real BufferBuilder writes them into
     * the vertex when its format has them.
     */
    @Override
    public class_4588 method_22922(int overlay) { return this; }

    @Override
    public class_4588 method_22916(int light) { return this; }

    @Override
    public class_4588 method_23763(Matrix3f normal, float x, float y, float z) { return this; }

    @Override
    public void method_1344() { vertices.add(vertex.clone()); }
}
