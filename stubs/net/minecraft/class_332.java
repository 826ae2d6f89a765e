// Stand-in for Minecraft's DrawContext (class_332): instead of rendering, it prints what a screen
// draws, one line per call, with each colour as #AARRGGBB and the current scale.
package net.minecraft;

import org.joml.Matrix3x2fStack;

public class class_332 {
    private final StringBuilder out;
    private final Matrix3x2fStack matrices = new Matrix3x2fStack(8);

    public class_332(StringBuilder out) {
        this.out = out;
    }

    /** getMatrices */
    public Matrix3x2fStack method_51448() {
        return matrices;
    }

    /** fill */
    public void method_25294(int x1, int y1, int x2, int y2, int color) {
        out.append(String.format("fill %d,%d to %d,%d #%08X%n", x1, y1, x2, y2, color));
    }

    /** drawCenteredTextWithShadow */
    public void method_25300(class_327 textRenderer, String text, int centerX, int y, int color) {
        method_25303(textRenderer, text, centerX - textRenderer.method_1727(text) / 2, y, color);
    }

    /** drawTextWithShadow: colours are ARGB, and text whose alpha is 0 is not drawn, as in the game */
    public void method_25303(class_327 textRenderer, String text, int x, int y, int color) {
        if (color >>> 24 == 0) {
            return;
        }
        out.append(String.format("text \"%s\" at %d,%d #%08X scale %s%n", text, x, y, color, matrices.m00));
    }

    /** A widget's own line: buttons and text fields. */
    public void widget(String line) {
        out.append(line).append(System.lineSeparator());
    }
}
