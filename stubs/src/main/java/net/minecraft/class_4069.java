// Stand-in for Minecraft's ParentElement (class_4069).
package net.minecraft;

import java.util.List;

public interface class_4069 {
    /** children */
    List<?> method_25396();
}
