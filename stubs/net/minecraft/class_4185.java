// Stand-in for Minecraft's ButtonWidget (class_4185): a labelled button that runs its action when pressed.
package net.minecraft;

public class class_4185 implements class_4068 {
    /** active */
    public boolean field_22763 = true;
    private class_2561 message;
    private final class_4241 onPress;
    private final int x;
    private final int y;

    private class_4185(class_2561 message, class_4241 onPress, int x, int y) {
        this.message = message;
        this.onPress = onPress;
        this.x = x;
        this.y = y;
    }

    /** builder */
    public static class_7840 method_46430(class_2561 message, class_4241 onPress) {
        return new class_7840(message, onPress);
    }

    /** getMessage */
    public class_2561 method_25369() {
        return message;
    }

    /** setMessage */
    public void method_25355(class_2561 message) {
        this.message = message;
    }

    /** onPress */
    public void method_25306() {
        onPress.onPress(this);
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        // Writes one text line instead of drawing the button as Minecraft does.
        context.widget("button [" + message + "] at " + x + "," + y + (field_22763 ? "" : " (inactive)"));
    }

    /** PressAction */
    public interface class_4241 {
        void onPress(class_4185 button);
    }

    /** Builder */
    public static class class_7840 {
        private final class_2561 message;
        private final class_4241 onPress;
        private int x;
        private int y;

        class_7840(class_2561 message, class_4241 onPress) {
            this.message = message;
            this.onPress = onPress;
        }

        /** dimensions */
        public class_7840 method_46434(int x, int y, int width, int height) {
            // Width and height are dropped here, unlike Minecraft, whose builder keeps them as the
            // button's size.
            this.x = x;
            this.y = y;
            return this;
        }

        /** build */
        public class_4185 method_46431() {
            return new class_4185(message, onPress, x, y);
        }
    }
}
