/*
 * Starts the game with no settings file and checks what loading the mod sets up: two key bindings
 * in order, each with a translation in the English language file, one end-of-tick handler, and a
 * freshly written settings file holding every default value.
 */
package com.jalnolio.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.List;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.minecraft.class_304;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class StartTest {
    @TempDir
    static Path game;

    @Test
    void hostLoadsTheModRegistersKeysAndWritesDefaultSettings() throws Exception {
        // Passing null deletes any settings file, so the mod must write the defaults itself.
        Game.start(game, null);

        JsonObject lang = JsonParser.parseReader(new InputStreamReader(
            getClass().getResourceAsStream("/assets/jalnolio/lang/en_us.json"), StandardCharsets.UTF_8)).getAsJsonObject();
        List<class_304> keys = KeyBindingHelper.KEYS;
        assertEquals(List.of("key.jalnolio.trigger", "key.jalnolio.config"), keys.stream().map(key -> key.translationKey).toList());
        // Codes are compared as ints, the trigger being the character code of 'R'.
        assertEquals(List.of((int) 'R', 297), keys.stream().map(key -> key.code).toList());
        // Each binding needs an entry in the language file.
        keys.forEach(key -> assertTrue(lang.has(key.translationKey), key.translationKey));
        // Exactly one end-of-tick handler may be registered, so a second registration fails this
        // test.
        assertEquals(1, ClientTickEvents.END_CLIENT_TICK.handlers.size());

        JsonObject config = Game.config(game);
        assertEquals("", config.get("apiKey").getAsString());
        assertEquals("https://app.example", config.get("serverUrl").getAsString());
        // Prompts default to between 3 and 7 minutes apart.
        assertEquals(3, config.get("minIntervalMinutes").getAsInt());
        assertEquals(7, config.get("maxIntervalMinutes").getAsInt());
        assertTrue(config.get("enabled").getAsBoolean());
        assertEquals("medium", config.get("fontSize").getAsString());
        assertEquals("default", config.get("colorTheme").getAsString());
    }
}
