/*
 * Lays entities flat at render time. After the armor-stand renderer's setupTransforms finishes,
 * each entity that HdState.flat accepts for its method_5628 value gets one extra rotation on the
 * matrix stack. That rotation is stacked on the transforms the renderer already set.
 */
package dev.livegame.hd.mixin;

import dev.livegame.hd.HdState;

import net.minecraft.class_1531;
import net.minecraft.class_4587;
import net.minecraft.class_7833;
import net.minecraft.class_877;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_877.class)
public abstract class ArmorStandRendererMixin {

    @Inject(
            method = "setupTransforms(Lnet/minecraft/entity/decoration/ArmorStandEntity;Lnet/minecraft/client/util/math/MatrixStack;FFF)V",
            at = @At("TAIL"))
    private void livegameHd$flatFlight(class_1531 entity, class_4587 matrices, float animationProgress,
            float bodyYaw, float tickDelta, CallbackInfo ci) {
        if (!HdState.flat(entity.method_5628())) return;
        // Rotate -90 degrees about the entity's vertical centre (half its
        // height) to lay it flat.
        float pivot = entity.method_17682() / 2.0F;
        // Shifting up, rotating, then shifting back moves the pivot from the stack origin to
        // mid-height. Without either shift the model would end up offset.
        matrices.method_46416(0.0F, pivot, 0.0F);
        matrices.method_22907(class_7833.field_40714.rotationDegrees(-90.0F));
        matrices.method_46416(0.0F, -pivot, 0.0F);
    }
}
