// Stand-in for Minecraft's VertexConsumerProvider (class_4597) and its Immediate (class_4598): a
// BufferBuilder for each render layer; draw() keeps what each layer held.
package net.minecraft;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public interface class_4597 {
    class_4588 getBuffer(class_1921 layer);

    class class_4598 implements class_4597 {
        private final Map<class_1921, class_287> pending = new LinkedHashMap<>();
        public final List<Map.Entry<class_1921, class_287.class_7433>> drawn = new ArrayList<>();

        @Override
        public class_4588 getBuffer(class_1921 layer) {
            return pending.computeIfAbsent(layer, l -> new class_287());
        }

        /** draw */
        public void method_22993() {
            pending.forEach((layer, buffer) -> drawn.add(Map.entry(layer, buffer.method_1326())));
            pending.clear();
        }
    }
}
