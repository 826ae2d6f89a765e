// Stand-in for Minecraft's ClientPlayerEntity (class_746): the player.
package net.minecraft;

public class class_746 extends class_1297 {
    public class_746(class_2338 pos) {
        super(new class_1299("entity.minecraft.player"), pos);
    }
}
