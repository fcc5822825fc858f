// Stand-in for Minecraft's ArmorStandEntityRenderer (class_877), the target of ArmorStandRendererMixin.
package net.minecraft;

public class class_877 extends class_922 {}
