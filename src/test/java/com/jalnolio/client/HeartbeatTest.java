/*
 * Checks that a font size reported by the server is not applied while the settings screen is open,
 * and is saved to the file once it closes.
 */
package com.jalnolio.client;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.sun.net.httpserver.HttpServer;

import java.nio.file.Path;

import net.minecraft.class_310;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class HeartbeatTest {
    @TempDir
    static Path game;

    @Test
    void heartbeatWaitsForOpenScreenThenSavesServerFontSize() throws Exception {
        HttpServer backend = Game.backend("large");
        try {
            class_310 client = Game.start(game, Game.settings(backend, Game.KEY, ""));
            Game.play(client, "press F8");
            // A second of ticks with settings open must leave the local medium size in place.
            Game.tickFor(client, 1000);
            assertEquals("medium", TutorConfig.getFontSize());

            Game.play(client, "click Save & Close");
            // Polls the file until the server's large value has been written.
            Game.tickUntil(client, () -> Game.config(game).get("fontSize").getAsString().equals("large"));
        } finally {
            backend.stop(0);
        }
    }
}
