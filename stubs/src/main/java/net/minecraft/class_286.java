// Stand-in for Minecraft's BufferRenderer (class_286): keeps each buffer it is asked to draw.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_286 {
    public static final List<class_287.class_7433> drawn = new ArrayList<>();

    /** drawWithGlobalProgram */
    public static void method_43433(class_287.class_7433 buffer) { drawn.add(buffer); }
}
