// Stand-in for Fabric API's WorldRenderContext.
package net.fabricmc.fabric.api.client.rendering.v1;

import net.minecraft.class_4184;
import net.minecraft.class_4587;

public interface WorldRenderContext {
    class_4587 matrixStack();

    class_4184 camera();

    float tickDelta();

    /** The context the stand-in game hands to each world render event. */
    record Of(class_4587 matrixStack, class_4184 camera, float tickDelta) implements WorldRenderContext {}
}
