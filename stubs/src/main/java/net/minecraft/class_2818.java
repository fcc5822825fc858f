// Stand-in for Minecraft's WorldChunk (class_2818).
package net.minecraft;

public class class_2818 {}
