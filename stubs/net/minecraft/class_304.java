// Stand-in for Minecraft's KeyBinding (class_304): counts the presses of its key until the mod takes them.
package net.minecraft;

public class class_304 {
    public final String translationKey;
    /** The GLFW key code. */
    public final int code;
    public int timesPressed;

    public class_304(String translationKey, class_3675.class_307 type, int code, class_11900 category) {
        this.translationKey = translationKey;
        this.code = code;
    }

    /** wasPressed: takes one press */
    public boolean method_1436() {
        if (timesPressed == 0) {
            return false;
        }
        timesPressed--;
        return true;
    }

    /** KeyBinding.Category */
    public static final class class_11900 {
        /** MISC */
        public static final class_11900 field_62556 = new class_11900();
    }
}
