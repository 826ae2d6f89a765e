/*
 * Checks GameContext.capture against world state set through Game.play commands: what the player
 * looks at, the biome, the dimension, the time of day and the weather, and the names each is
 * turned into.
 */
package com.jalnolio.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.nio.file.Path;

import net.minecraft.class_310;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class GameContextTest {
    @TempDir
    static Path game;

    @Test
    void captureNamesWhatThePlayerSeesAndWhere() throws Exception {
        class_310 client = Game.start(game, "{}");
        Game.play(client, "look entity cave_spider", "biome dark_forest", "dimension the_nether", "time 36500", "weather thunder");

        GameContext context = GameContext.capture(client);
        // Entity and block ids have underscores replaced by spaces, while the biome id is kept as
        // it is.
        assertEquals("cave spider", context.targetEntity);
        assertNull(context.targetBlock);
        assertEquals("dark_forest", context.biome);
        // Dimension names lose their "the_" prefix.
        assertEquals("nether", context.dimension);
        // Together with 0 as morning, 6000 as day and 13000 as night below, this fixes the time
        // band names capture must return.
        assertEquals("sunset", context.timeOfDay);
        assertEquals("thunderstorm", context.weather);
    }

    @Test
    void blockTimeWeatherAndDimensionRules() throws Exception {
        class_310 client = Game.start(game, "{}");

        Game.play(client, "look block oak_log", "time 0", "weather rain", "dimension the_end");
        GameContext context = GameContext.capture(client);
        assertEquals("oak log", context.targetBlock);
        assertNull(context.targetEntity);
        assertEquals("morning", context.timeOfDay);
        assertEquals("rain", context.weather);
        assertEquals("end", context.dimension);

        Game.play(client, "look nothing", "time 6000", "weather clear", "dimension mining_world");
        context = GameContext.capture(client);
        assertNull(context.targetBlock);
        assertEquals("day", context.timeOfDay);
        assertEquals("clear", context.weather);
        // A dimension outside the known ones comes back as null.
        assertNull(context.dimension);

        Game.play(client, "time 13000");
        assertEquals("night", GameContext.capture(client).timeOfDay);
    }
}
