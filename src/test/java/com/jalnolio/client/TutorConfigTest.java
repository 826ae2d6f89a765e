/*
 * Checks that TutorConfig takes values from the JSON config text given to Game.start, keeps
 * defaults for missing keys, and rewrites a localhost server URL. It also checks that settings in
 * memory survive an empty or malformed file, that each setter saves its value, and that unknown
 * font sizes and themes fall back. Game.config reads the saved file back as JSON for the
 * assertions.
 */
package com.jalnolio.client;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.google.gson.JsonObject;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TutorConfigTest {
    /**
     * Static, so JUnit shares one directory across every test here; each test therefore passes its
     * own config text to Game.start first.
     */
    @TempDir
    static Path game;

    @Test
    void fileValuesLoadAndMissingKeysKeepDefaults() throws Exception {
        Game.start(game, "{\"apiKey\":\"abc\",\"maxIntervalMinutes\":9,\"colorTheme\":\"forest\"}");

        assertEquals("abc", TutorConfig.getApiKey());
        assertEquals(9, TutorConfig.getMaxInterval());
        // minIntervalMinutes is absent from the text, so the default 3 stays even though the
        // maximum became 9.
        assertEquals(3, TutorConfig.getMinInterval());
        assertEquals("medium", TutorConfig.getFontSize());
        assertEquals("https://app.example", TutorConfig.getServerUrl());
        assertEquals(0xFF90EE90, TutorConfig.getThemeColors()[3]);
    }

    @Test
    void localhostServerUrlIsResetToProductionInFile() throws Exception {
        Game.start(game, "{\"apiKey\":\"abc\",\"serverUrl\":\"http://localhost:3000\"}");

        assertEquals("https://app.example", TutorConfig.getServerUrl());
        // The reset URL is also written back to the file, not just returned from the getter.
        assertEquals("https://app.example", Game.config(game).get("serverUrl").getAsString());
    }

    @Test
    void emptyOrMalformedFileKeepsTheSettingsInMemory() throws Exception {
        Game.start(game, "{\"apiKey\":\"abc\"}");
        for (String broken : new String[]{"", "{\"apiKey\": \"xyz\","}) {
            Game.start(game, broken);
            // Each broken text leaves the apiKey from the first start in place.
            assertEquals("abc", TutorConfig.getApiKey());
        }
    }

    @Test
    void eachSetterSavesToFile() throws Exception {
        Game.start(game, "{}");
        TutorConfig.setApiKey("key");
        TutorConfig.setServerUrl("https://other.example");
        TutorConfig.setInterval(1, 2);
        TutorConfig.setEnabled(false);
        TutorConfig.setFontSize("huge");
        TutorConfig.setColorTheme("night");

        // Read back from the file, so each value shows its setter saved.
        JsonObject config = Game.config(game);
        assertEquals("key", config.get("apiKey").getAsString());
        assertEquals("https://other.example", config.get("serverUrl").getAsString());
        assertEquals(1, config.get("minIntervalMinutes").getAsInt());
        assertEquals(2, config.get("maxIntervalMinutes").getAsInt());
        assertFalse(config.get("enabled").getAsBoolean());
        assertEquals("huge", config.get("fontSize").getAsString());
        assertEquals("night", config.get("colorTheme").getAsString());
    }

    @Test
    void unknownFontSizeAndThemeFallBackToMediumAndDefault() throws Exception {
        Game.start(game, "{\"fontSize\":\"gigantic\",\"colorTheme\":\"rainbow\"}");

        // The unknown size falls back to medium, whose scale is 2.0.
        assertEquals(2.0f, TutorConfig.getFontScale());
        assertArrayEquals(new int[]{0xEE1A1A2E, 0xFFFFFFFF, 0xFF2D3436, 0xFFF39C12, 0xFF27AE60, 0xFF7F8C8D},
            TutorConfig.getThemeColors());
    }
}
