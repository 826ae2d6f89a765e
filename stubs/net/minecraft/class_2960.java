// Stand-in for Minecraft's Identifier (class_2960): a namespace and a path.
package net.minecraft;

public class class_2960 {
    private final String path;

    public class_2960(String namespace, String path) {
        this.path = path;
    }

    /** getPath */
    public String method_12832() {
        return path;
    }
}
