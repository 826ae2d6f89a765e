/*
 * Runs the overlay's audio paths end to end against a local backend: Listen must write speech to
 * the speaker file, and a recorded sentence must come back transcribed, with Done offered and one
 * callback carrying the transcript. Also checks that transcribeAudio refuses an empty recording
 * before any request is made.
 */
package com.jalnolio.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_310;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Runs on the sound device stand-in (stubs/asound.conf), the files named by the pom's surefire settings. */
class ReadAloudTest {
    @TempDir
    static Path game;
    static HttpServer backend;

    @BeforeAll
    static void startBackendAndSpeakIntoMicrophone() throws Exception {
        backend = Game.backend("medium");
        // Speech for the sentence is synthesised and converted to raw 16 kHz mono 16-bit signed
        // samples, written to the file named by JALNOLIO_MIC.
        Process speak = new ProcessBuilder("sh", "-c", "espeak-ng -s 120 --stdout 'I can see an oak log'"
            + " | sox -t wav - -r 16000 -c 1 -b 16 -e signed-integer -t raw \"$JALNOLIO_MIC\"").inheritIO().start();
        // Exit code 0 means the pipeline ran, and the recording test depends on that file.
        assertEquals(0, speak.waitFor());
    }

    @AfterAll
    static void stopBackend() {
        backend.stop(0);
    }

    @Test
    void listenPlaysServerSpeechOnSpeaker() throws Exception {
        class_310 client = Game.start(game, Game.settings(backend, Game.KEY, ""));
        Path speaker = Path.of(System.getenv("JALNOLIO_SPEAKER"));
        // Deleted first so the bytes read later come only from this playback.
        Files.deleteIfExists(speaker);
        client.method_1507(new ReadingOverlayScreen("Hello there.", null, 1, (success, text) -> { }));

        Game.play(client, "click Listen");
        Game.tickUntil(client, () -> Game.play(client, "screen").contains("Now press Read Aloud"));
        byte[] played = Files.readAllBytes(speaker);
        // More than 20000 bytes, and more than a tenth of them with a magnitude above 8, separate
        // speech from an empty or silent file.
        assertTrue(played.length > 20000, "bytes played: " + played.length);
        int loud = 0;
        for (byte b : played) {
            loud += Math.abs(b) > 8 ? 1 : 0;
        }
        assertTrue(loud > played.length / 10, "speech, not silence");
    }

    @Test
    void readingAloudIsTranscribedCheckedAndCalledBackWithTranscript() throws Exception {
        class_310 client = Game.start(game, Game.settings(backend, Game.KEY, ""));
        List<String> calls = new ArrayList<>();
        client.method_1507(new ReadingOverlayScreen("I can see an oak log.", new String[]{"oak log"}, 2, (success, text) -> calls.add(text)));

        Game.play(client, "click Read Aloud");
        Game.tickFor(client, 100);
        Game.play(client, "click Stop");
        // "You said:" is only drawn once a validation reply is stored, so this waits for both
        // requests.
        Game.tickUntil(client, () -> Game.play(client, "screen").contains("You said: "));
        String screen = Game.play(client, "screen");
        assertTrue(screen.contains("button [Done]"), screen);
        Game.play(client, "click Done");

        // Done closes the overlay, which must call back exactly once with the transcript the
        // screen showed.
        assertEquals(1, calls.size());
        assertFalse(calls.get(0).isBlank());
        assertTrue(screen.contains("You said: " + calls.get(0)), screen);
    }

    @Test
    void tooShortRecordingIsRefusedBeforeAnyRequest() throws Exception {
        Game.start(game, Game.settings(backend, Game.KEY, ""));
        List<String> errors = new ArrayList<>();

        // Stopping with no recording in progress gives audio too short to send; the reply is
        // expected at once, without any ticks.
        CloudApiClient.transcribeAudio(AudioCapture.getInstance().stop(), reply -> errors.add(reply.error));
        assertEquals(List.of("Audio too short"), errors);
    }
}
