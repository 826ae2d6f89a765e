/*
 * Drives the settings screen through the Game helper: opening it with no stored key, typing a key,
 * choosing a theme, toggling enabled and saving, then checks both the drawn screen and the saved
 * JSON file. Also checks that Preview opens a reading overlay whose Skip returns to settings, and
 * that Link Account makes a browser request to the configured server's /link path.
 */
package com.jalnolio.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.file.Path;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import net.minecraft.class_310;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ConfigScreenTest {
    @TempDir
    static Path game;

    @Test
    void f8WithoutKeyOpensSettingsThatSaveThemeToggleAndTrimmedKey() throws Exception {
        // An empty JSON object starts the game with no key saved.
        class_310 client = Game.start(game, "{}");

        // The key typed before a theme is clicked is kept when the widgets are rebuilt
        String screen = Game.play(client, "press F8", "type  key-123 ", "click Ocean", "screen");
        assertInstanceOf(ConfigScreen.class, client.field_1755);
        for (String text : new String[]{"Reading Tutor Settings", "--- Settings ---", "API Key:", "Reading Prompts:",
                "Color Theme: Ocean", "Press F8 to open this screen anytime"}) {
            // The screen output lists each drawn string as text "...", so each check is a
            // substring match.
            assertTrue(screen.contains("text \"" + text + "\""), screen);
        }
        // The gold frame sits around the second swatch
        assertTrue(screen.contains("fill 221,183 to 270,185 #FFFFD700"), screen);
        // Read before Save & Close, so clicking a theme must already have written it to the file.
        assertEquals("ocean", Game.config(game).get("colorTheme").getAsString());

        screen = Game.play(client, "click Enabled", "screen");
        assertTrue(screen.contains("button [Disabled ✗]"), screen);
        // The toggle reaches JalnoLioClient at once, not only on save.
        assertFalse(JalnoLioClient.isEnabled());

        Game.play(client, "click Save & Close");
        // Save & Close leaves no screen open.
        assertNull(client.field_1755);
        JsonObject config = Game.config(game);
        // The key was typed with spaces around it, so this checks that saving trims them.
        assertEquals("key-123", config.get("apiKey").getAsString());
        assertFalse(config.get("enabled").getAsBoolean());
        assertEquals("key-123", JalnoLioClient.getApiKey());
    }

    @Test
    void previewShowsSampleSentenceThenReturnsToSettings() throws Exception {
        class_310 client = Game.start(game, "{}");

        String screen = Game.play(client, "press F8", "click Preview", "screen");
        assertInstanceOf(ReadingOverlayScreen.class, client.field_1755);
        // The overlay draws word by word, so a single word of the sample sentence shows up as its
        // own text item.
        assertTrue(screen.contains("text \"reading\""), screen);

        Game.play(client, "click Skip");
        // Skipping the preview leads back to settings rather than to no screen.
        assertInstanceOf(ConfigScreen.class, client.field_1755);
    }

    @Test
    void linkAccountOpensTheServersLinkPageInTheBrowser() throws Exception {
        // Port 0 lets the system pick a free port, which is read back when building serverUrl.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.2", 0), 0);
        // The /link handler counts this down, so await returns true once the page was fetched.
        CountDownLatch linked = new CountDownLatch(1);
        server.createContext("/link", exchange -> {
            linked.countDown();
            // A length of -1 sends the response with no body.
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        try {
            class_310 client = Game.start(game, "{\"serverUrl\":\"http://127.0.0.2:" + server.getAddress().getPort() + "\"}");
            Game.play(client, "press F8", "click Link Account");
            // The browser request happens outside the tick loop, so the test waits up to 20
            // seconds for it.
            assertTrue(linked.await(20, TimeUnit.SECONDS), "the browser fetched no /link");
        } finally {
            server.stop(0);
        }
    }
}
