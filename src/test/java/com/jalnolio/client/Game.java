package com.jalnolio.client;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import backend.Backend;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

import net.minecraft.class_310;
import net.minecraft.client.main.Main;

/** Starts the host example on a game directory and plays it by typed commands and ticks. */
final class Game {
    static final String KEY = "test-key";

    /** The backend stand-in on a free port of 127.0.0.2, which TutorConfig keeps as serverUrl. */
    static HttpServer backend(String fontSize) throws IOException {
        return Backend.start("127.0.0.2", 0, KEY, Map.of("fontSize", fontSize, "promptFrequencyMin", "2", "promptFrequencyMax", "4"));
    }

    /** Settings pointing the mod at the backend with a key, plus more JSON members. */
    static String settings(HttpServer backend, String key, String more) {
        return "{\"apiKey\":\"" + key + "\",\"serverUrl\":\"http://127.0.0.2:" + backend.getAddress().getPort() + "\"" + more + "}";
    }

    static class_310 start(Path gameDir, String config) throws Exception {
        Path file = gameDir.resolve("config/jalnolio.json");
        Files.createDirectories(file.getParent());
        if (config == null) {
            Files.deleteIfExists(file);
        } else {
            Files.writeString(file, config);
        }
        return Main.start(gameDir);
    }

    /** Each command followed by a tick, as a player types them; returns the last one's output. */
    static String play(class_310 client, String... commands) {
        String out = "";
        for (String command : commands) {
            out = Main.run(client, command);
            Main.tick(client);
        }
        return out;
    }

    static void tickUntil(class_310 client, BooleanSupplier done) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            assertTrue(System.currentTimeMillis() < deadline, "timed out");
            Main.tick(client);
            Thread.sleep(20);
        }
    }

    static void tickFor(class_310 client, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        tickUntil(client, () -> System.currentTimeMillis() > end);
    }

    /** The settings file; the mod also saves it from pool threads, so a half-written file is read again. */
    static JsonObject config(Path gameDir) {
        for (int tries = 0; ; tries++) {
            try {
                return JsonParser.parseString(Files.readString(gameDir.resolve("config/jalnolio.json"))).getAsJsonObject();
            } catch (Exception e) {
                if (tries == 50) {
                    throw new IllegalStateException(e);
                }
                LockSupport.parkNanos(10_000_000);
            }
        }
    }
}
