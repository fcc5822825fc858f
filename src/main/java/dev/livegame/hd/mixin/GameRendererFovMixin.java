/*
 * Multiplies the field of view that the game renderer's getFov returns by WarpFx.fovScale(). The
 * result replaces the method's return value at each exit.
 */
package dev.livegame.hd.mixin;

import dev.livegame.hd.WarpFx;

import net.minecraft.class_4184;
import net.minecraft.class_757;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_757.class)
public abstract class GameRendererFovMixin {

    @Inject(
            method = "getFov(Lnet/minecraft/client/render/Camera;FZ)D",
            at = @At("RETURN"),
            cancellable = true)
    private void livegameHd$warpFov(class_4184 camera, float tickDelta, boolean changingFov,
            CallbackInfoReturnable<Double> cir) {
        // Only scale the FOV when changingFov is set.
        if (!changingFov) return;
        double scale = WarpFx.fovScale();
        // A scale of exactly 1 leaves the value as it was, with no clamp. Any other scale is
        // applied and clamped: for example, 70 times 2.5 gives 175, which becomes 165.
        if (scale == 1.0D) return;
        // Scale, then clamp to 10..165 degrees
        cir.setReturnValue(Math.max(10.0D, Math.min(165.0D, cir.getReturnValue() * scale)));
    }
}
