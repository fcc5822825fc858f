// Stand-in for Minecraft's Screen (class_437): its children are the names of its buttons.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_437 implements class_4069 {
    protected final List<String> children = new ArrayList<>();

    @Override
    public List<String> method_25396() { return children; }
}
