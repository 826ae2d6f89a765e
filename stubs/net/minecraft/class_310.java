// Stand-in for Minecraft's MinecraftClient (class_310): the player, world, open screen and crosshair
// target, and the tasks queued for the next tick.
package net.minecraft;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public class class_310 {
    /** player */
    public class_746 field_1724;
    /** world */
    public class_638 field_1687;
    /** currentScreen */
    public class_437 field_1755;
    /** crosshairTarget */
    public class_239 field_1765;
    /** textRenderer */
    public final class_327 field_1772 = new class_327();
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();

    /** setScreen: the old screen is told it is removed, the new one is inited at 640 x 360 */
    public void method_1507(class_437 screen) {
        if (field_1755 != null && screen != field_1755) {
            field_1755.method_25432();
        }
        field_1755 = screen;
        if (screen != null) {
            screen.method_25423(this, 640, 360);
        }
    }

    /** Queues a task for the game thread's next tick, from any thread. */
    public void execute(Runnable task) {
        tasks.add(task);
    }

    /** runTasks: what the host runs at the start of each tick */
    public void runTasks() {
        Runnable task;
        while ((task = tasks.poll()) != null) {
            task.run();
        }
    }
}
