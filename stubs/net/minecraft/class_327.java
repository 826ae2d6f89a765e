// Stand-in for Minecraft's TextRenderer (class_327): measures text at a fixed 6 pixels a character.
package net.minecraft;

public class class_327 {
    /** getWidth */
    public int method_1727(String text) {
        return text.length() * 6;
    }
}
