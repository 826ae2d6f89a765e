// Stand-in for Minecraft's Screen (class_437): holds its widgets and draws them; the client inits
// it at a fixed GUI size.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public abstract class class_437 implements class_4068 {
    /** client */
    protected class_310 field_22787;
    /** textRenderer */
    protected class_327 field_22793;
    /** width */
    public int field_22789;
    /** height */
    public int field_22790;
    private final List<class_4068> children = new ArrayList<>();

    protected class_437(class_2561 title) {
    }

    /** init(client, width, height) */
    public final void method_25423(class_310 client, int width, int height) {
        this.field_22787 = client;
        this.field_22793 = client.field_1772;
        this.field_22789 = width;
        this.field_22790 = height;
        method_37067();
        method_25426();
    }

    /** init */
    protected void method_25426() {
    }

    /** addDrawableChild */
    protected <T extends class_4068> T method_37063(T child) {
        children.add(child);
        return child;
    }

    /** clearChildren */
    protected void method_37067() {
        children.clear();
    }

    /** children */
    public List<class_4068> method_25396() {
        return children;
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        for (class_4068 child : children) {
            child.method_25394(context, mouseX, mouseY, delta);
        }
    }

    /** close */
    public void method_25419() {
        field_22787.method_1507(null);
    }

    /** removed */
    public void method_25432() {
    }

    /** shouldPause */
    public boolean method_25421() {
        return true;
    }
}
