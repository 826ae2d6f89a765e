// Stand-in for Minecraft's Text (class_2561): a plain literal string.
package net.minecraft;

public class class_2561 {
    private final String string;

    private class_2561(String string) {
        this.string = string;
    }

    /** Text.literal */
    public static class_2561 method_43470(String string) {
        return new class_2561(string);
    }

    @Override
    public String toString() {
        return string;
    }
}
