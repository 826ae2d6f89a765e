// Stand-in for Minecraft's Entity (class_1297): an entity of a type, at a position.
package net.minecraft;

public class class_1297 {
    private final class_1299 type;
    private final class_2338 pos;

    public class_1297(class_1299 type, class_2338 pos) {
        this.type = type;
        this.pos = pos;
    }

    /** getType */
    public class_1299 method_5864() {
        return type;
    }

    /** getBlockPos */
    public class_2338 method_24515() {
        return pos;
    }
}
