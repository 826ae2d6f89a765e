/*
 * Checks manual and automatic prompts against a local backend. Pressing R opens an overlay whose
 * sentence names the targeted block, and the server's prompt intervals are saved unless min
 * exceeds max. A key the backend does not accept gets a fallback sentence, and a new prompt
 * follows once one is completed. No prompt appears while disabled, behind another screen, or with
 * an empty key.
 */
package com.jalnolio.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import backend.Backend;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpServer;

import java.nio.file.Path;
import java.util.Map;

import net.minecraft.class_310;
import net.minecraft.class_437;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ReadingTest {
    @TempDir
    static Path game;
    static HttpServer backend;

    @BeforeAll
    static void startBackend() throws Exception {
        backend = Game.backend("medium");
    }

    @AfterAll
    static void stopBackend() {
        backend.stop(0);
    }

    @Test
    void rOpensOverlayWithSentenceAboutTargetAndSavesServerFrequency() throws Exception {
        class_310 client = Game.start(game, Game.settings(backend, Game.KEY, ""));
        // Looking at an oak log before pressing R makes it the target the sentence is about.
        Game.play(client, "look block oak_log", "press R");
        // The overlay only opens after the backend answers, so the test ticks until it appears.
        Game.tickUntil(client, () -> client.field_1755 instanceof ReadingOverlayScreen);

        String screen = Game.play(client, "screen");
        assertTrue(screen.contains("text \"oak\""), screen);
        // "log" is drawn in the key-word color, so the returned key words include it.
        assertTrue(screen.matches("(?s).*text \"log\" at \\d+,\\d+ #FFF39C12 .*"), screen);
        assertTrue(screen.contains("text \"plains.\""), screen);
        assertTrue(screen.contains("Level "), screen);
        JsonObject config = Game.config(game);
        // The backend was started with frequency 2 to 4, which is stored as the minute interval.
        assertEquals(2, config.get("minIntervalMinutes").getAsInt());
        assertEquals(4, config.get("maxIntervalMinutes").getAsInt());
    }

    @Test
    void serverFrequencyWithMinAboveMaxIsNotTaken() throws Exception {
        // A reversed range of 5 to 2.
        HttpServer reversed = Backend.start("127.0.0.2", 0, Game.KEY, Map.of("promptFrequencyMin", "5", "promptFrequencyMax", "2"));
        try {
            class_310 client = Game.start(game, Game.settings(reversed, Game.KEY, ""));
            Game.play(client, "press R");
            Game.tickUntil(client, () -> client.field_1755 instanceof ReadingOverlayScreen);
            Game.play(client, "click Skip", "screen");

            // The defaults 3 and 7, also checked by StartTest, are kept.
            assertEquals(3, TutorConfig.getMinInterval());
            assertEquals(7, TutorConfig.getMaxInterval());
        } finally {
            reversed.stop(0);
        }
    }

    @Test
    void unknownKeyGetsFallbackSentence() throws Exception {
        // The rejected key still yields an overlay, with a level 1 fallback sentence.
        class_310 client = Game.start(game, Game.settings(backend, "unknown-key", ""));
        Game.play(client, "press R");
        Game.tickUntil(client, () -> client.field_1755 instanceof ReadingOverlayScreen);

        String screen = Game.play(client, "screen");
        assertTrue(screen.matches("(?s).*text \"playing\" at \\d+,\\d+ #FFF39C12 .*"), screen);
        assertTrue(screen.contains("text \"Minecraft!\""), screen);
        assertTrue(screen.contains("Level 1"), screen);
    }

    @Test
    void automaticPromptComesAtItsIntervalAndAgainOnceReadingCompletes() throws Exception {
        // Both intervals at 0 make a prompt due right away.
        class_310 client = Game.start(game, Game.settings(backend, "unknown-key", ",\"minIntervalMinutes\":0,\"maxIntervalMinutes\":0"));
        Game.tickUntil(client, () -> client.field_1755 instanceof ReadingOverlayScreen);
        class_437 first = client.field_1755;

        Game.play(client, "click Skip");
        Game.tickUntil(client, () -> client.field_1755 instanceof ReadingOverlayScreen);
        // A different overlay instance, so completing the first one led to another prompt.
        assertNotSame(first, client.field_1755);
    }

    @Test
    void noPromptWhileDisabledBehindAnotherScreenOrWithoutKey() throws Exception {
        String due = ",\"minIntervalMinutes\":0,\"maxIntervalMinutes\":0";
        // Each case starts a new game on the same directory with a prompt already due, then ticks
        // for half a second.
        class_310 client = Game.start(game, Game.settings(backend, "unknown-key", due + ",\"enabled\":false"));
        Game.tickFor(client, 500);
        assertNull(client.field_1755);

        client = Game.start(game, Game.settings(backend, "unknown-key", due));
        Game.play(client, "press F8");
        Game.tickFor(client, 500);
        // The settings screen must still be showing, not replaced by a prompt.
        assertInstanceOf(ConfigScreen.class, client.field_1755);

        // With an empty key even pressing R opens nothing.
        client = Game.start(game, Game.settings(backend, "", due));
        Game.play(client, "press R");
        Game.tickFor(client, 500);
        assertNull(client.field_1755);
    }
}
