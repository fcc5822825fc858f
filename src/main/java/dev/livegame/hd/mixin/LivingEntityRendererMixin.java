package dev.livegame.hd.mixin;

import dev.livegame.hd.HdState;

import net.minecraft.class_1309;
import net.minecraft.class_4587;
import net.minecraft.class_922;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_922.class)
public abstract class LivingEntityRendererMixin {

    @Inject(
            method = "scale(Lnet/minecraft/entity/LivingEntity;Lnet/minecraft/client/util/math/MatrixStack;F)V",
            at = @At("TAIL"))
    private void livegameHd$scale(class_1309 entity, class_4587 matrices, float tickDelta, CallbackInfo ci) {
        // The scale hook runs after the model is flipped about its feet, so scaling here grows the
        // entity from its feet (HdState.scale, set by SCALE packets).
        float scale = HdState.scale(entity.method_5628());
        if (scale != 1f) matrices.method_22905(scale, scale, scale);
    }
}
