// Stand-in for Minecraft's GameMenuScreen (class_433), the pause menu: with its buttons, or without them
// (the game opens it so when only pausing).
package net.minecraft;

public class class_433 extends class_437 {
    public class_433(boolean showMenu) {
        if (showMenu) children.addAll(java.util.List.of("Back to Game", "Options...", "Disconnect"));
    }
}
