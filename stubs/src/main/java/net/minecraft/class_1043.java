// Stand-in for Minecraft's NativeImageBackedTexture (class_1043): keeps its image; nothing is uploaded.
package net.minecraft;

public record class_1043(class_1011 image) {}
