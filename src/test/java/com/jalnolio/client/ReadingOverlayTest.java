/*
 * Checks the overlay's drawing under a non-default font size and theme, and that its callback
 * fires once with success false whether it is closed by Escape, skipped, or replaced by another
 * screen.
 */
package com.jalnolio.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_310;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ReadingOverlayTest {
    @TempDir
    static Path game;

    @Test
    void overlayDrawsSentenceAtFontScaleWithKeyWordsInThemeAccent() throws Exception {
        class_310 client = Game.start(game, "{\"fontSize\":\"huge\",\"colorTheme\":\"forest\"}");
        client.method_1507(new ReadingOverlayScreen("The creeper is near the oak log.", new String[]{"creeper", "oak log"}, 4, (success, text) -> { }));

        String screen = Game.play(client, "screen");
        // The first drawn item must be the full-screen background in the theme's background color.
        assertTrue(screen.startsWith("fill 0,0 to 640,360 #EE1A3320"), screen);
        // Plain words use the sentence color, and each word carries the scale that the huge size
        // sets.
        assertTrue(screen.matches("(?s).*text \"The\" at \\d+,\\d+ #FF1A3320 scale 3\\.0.*"), screen);
        assertTrue(screen.matches("(?s).*text \"creeper\" at \\d+,\\d+ #FF90EE90 scale 3\\.0.*"), screen);
        // "log." still gets the accent because isKeyWord strips the full stop and splits "oak log"
        // into words.
        assertTrue(screen.matches("(?s).*text \"log\\.\" at \\d+,\\d+ #FF90EE90 scale 3\\.0.*"), screen);
        assertTrue(screen.contains("text \"Level 4\""), screen);
    }

    @Test
    void callbackRunsOnceWhenClosedSkippedOrReplaced() throws Exception {
        class_310 client = Game.start(game, "{}");
        List<String> calls = new ArrayList<>();

        client.method_1507(new ReadingOverlayScreen("A cat.", null, 1, (success, text) -> calls.add("closed " + success)));
        Game.play(client, "press ESC");
        client.method_1507(new ReadingOverlayScreen("A cat.", null, 1, (success, text) -> calls.add("skipped " + success)));
        Game.play(client, "click Skip");
        client.method_1507(new ReadingOverlayScreen("A cat.", null, 1, (success, text) -> calls.add("replaced " + success)));
        // Replacing the overlay with the settings screen must fire its callback; the tick in the
        // final play runs the deferred call.
        client.method_1507(new ConfigScreen());
        Game.play(client, "press ESC");

        assertEquals(List.of("closed false", "skipped false", "replaced false"), calls);
    }
}
