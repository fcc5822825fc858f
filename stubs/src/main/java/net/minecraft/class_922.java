// Stand-in for Minecraft's LivingEntityRenderer (class_922), the target of LivingEntityRendererMixin.
package net.minecraft;

public class class_922 {}
