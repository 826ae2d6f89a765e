// Stand-in for Minecraft's World (class_1937): a plain holder of blocks, biome, dimension, time and
// weather that the host example fills.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

public class class_1937 {
    /** OVERWORLD */
    public static final class_5321<class_1937> field_25179 = new class_5321<>(new class_2960("minecraft", "overworld"));
    /** NETHER */
    public static final class_5321<class_1937> field_25180 = new class_5321<>(new class_2960("minecraft", "the_nether"));
    /** END */
    public static final class_5321<class_1937> field_25181 = new class_5321<>(new class_2960("minecraft", "the_end"));

    public final Map<class_2338, class_2680> blocks = new HashMap<>();
    public class_5321<class_1959> biome = new class_5321<>(new class_2960("minecraft", "plains"));
    public class_5321<class_1937> dimension = field_25179;
    public long timeOfDay = 1000;
    public boolean raining;
    public boolean thundering;

    /** getBlockState: air where nothing was placed */
    public class_2680 method_8320(class_2338 pos) {
        return blocks.getOrDefault(pos, new class_2680(new class_2248("block.minecraft.air")));
    }

    /** getBiome */
    public class_6880<class_1959> method_23753(class_2338 pos) {
        return new class_6880<>(biome);
    }

    /** getRegistryKey */
    public class_5321<class_1937> method_27983() {
        return dimension;
    }

    /** getTimeOfDay */
    public long method_8532() {
        return timeOfDay;
    }

    /** isRaining */
    public boolean method_8419() {
        return raining;
    }

    /** isThundering */
    public boolean method_8546() {
        return thundering;
    }
}
