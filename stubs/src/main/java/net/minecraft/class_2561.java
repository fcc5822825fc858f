// Stand-in for Minecraft's Text (class_2561) and Text.Serializer (class_2562): plain strings only.
package net.minecraft;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

public interface class_2561 extends class_5348 {
    /** literal */
    static class_5250 method_43470(String string) { return new class_5250(string); }

    /** empty */
    static class_5250 method_43473() { return new class_5250(""); }

    class class_2562 {
        /** fromJson: a JSON string, or an object's "text"; JSON null gives null, malformed JSON throws. */
        public static class_5250 method_10877(String json) {
            JsonElement element = JsonParser.parseString(json);
            if (element.isJsonNull()) return null;
            return method_43470(element.isJsonObject()
                    ? element.getAsJsonObject().get("text").getAsString() : element.getAsString());
        }
    }
}
